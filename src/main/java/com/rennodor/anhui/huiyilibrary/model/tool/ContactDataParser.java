/*
 * Converts contacts between ContactData objects and '#'-separated strings that hold member id,
 * name, avatar, phone, shortum and email in that order. parse and toArrString are the two
 * directions of that conversion, each mapping a list to a list in the same order. parseArr joins
 * member ids into a comma-separated string.
 */
package com.rennodor.anhui.huiyilibrary.model.tool;

import com.rennodor.anhui.huiyilibrary.model.ContactData;

import java.util.ArrayList;
import java.util.List;

public class ContactDataParser
{

    /**
     * A null or empty input gives null, not an empty list. Null or empty strings inside the list
     * become null entries, which keeps positions aligned with the input.
     */
    public static List<ContactData> parse(List<String> listStr){
        List<ContactData> listObj =null;
        if(listStr!=null&&(listStr==null||listStr.size()!=0)){
            listObj = new ArrayList<ContactData>();
            for(String data:listStr){
                listObj.add(parseStr(data));
            }
        }
        return listObj;
    }
    private static ContactData parseStr(String data){
        ContactData model=null;
        if( data!=null&&( data==null || data.length()!=0)) {
            model = new ContactData();
            // The pattern [#] splits on a literal '#'. String.split drops trailing empty fields,
            // so "7#name##" yields two parts. Fields past the sixth are ignored and missing ones
            // stay unset, so "7#name" sets only memberId and memberName.
            String[] arr = data.split("[#]");
            for (int i = 0; i < arr.length; i++) {
                switch (i) {
                    case 0:
                        model.setMemberId(arr[0]);
                        break;
                    case 1:
                        model.setMemberName(arr[1]);
                        break;
                    case 2:
                        model.setAvatar(arr[2]);
                        break;
                    case 3:
                        model.setPhone(arr[3]);
                        break;
                    case 4:
                        model.setShortum(arr[4]);
                        break;
                    case 5:
                        model.setEmail(arr[5]);
                        break;
                }
            }
        }
        return model;
    }

    /**
     * Same null rule as parse: a null or empty input gives null.
     */
    public static ArrayList<String> toArrString(List<ContactData> list){
        ArrayList<String> listStr =null;
        if(list!=null&&(list == null||list.size()!=0)){
            listStr = new ArrayList<>();
            for(ContactData mMember:list){
                listStr.add(parseContact(mMember));
            }
        }
        return listStr;
    }

    /**
     * Null gives null and an empty list gives an empty string. Ids 3 and 8 build "3,8," and end as
     * "3,8".
     */
    public static String parseArr(List<ContactData> listOther){
        String data;
        if (listOther == null) {
            data = null;
        } else {
            String str = "";
            for (ContactData m :listOther) {
                str += m.getMemberId() + ",";
            }
            // 去掉末尾的逗号
            data = str.isEmpty() ? str : str.substring(0, str.length() - 1);
        }
        return data;
    };

    /**
     * Concatenation writes a null field as the text "null", which parseStr reads back as the
     * string "null". A field containing '#' shifts the fields after it when parsed.
     */
    private static String parseContact(ContactData mMember) {
        String data;
        data = mMember.getMemberId() + "#" + mMember.getMemberName()
                + "#" + mMember.getAvatar()
                + "#" + mMember.getPhone()
                + "#" + mMember.getShortum()
                + "#" + mMember.getEmail();
        return data;
    }
}
