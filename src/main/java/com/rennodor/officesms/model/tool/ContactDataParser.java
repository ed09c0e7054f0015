/*
 * Turns '#'-separated contact strings into ContactData objects and also rewrites group strings
 * into another field order. parse removes duplicate strings, then hands each one to parseStr,
 * which maps up to six positional fields. switchFmt reads three fields through parseGrpStr and
 * writes them back in the order id, name, phone.
 */
package com.rennodor.officesms.model.tool;

import java.util.ArrayList;
import java.util.List;

public class ContactDataParser {//Contact字符串解析为Contact对象工具类
//从真实数据封装为Contact对象
	public static ArrayList<ContactData> parse(List<String> contactsStr){
		// Null or empty input gives null, not an empty list.
		if(contactsStr == null || (contactsStr!= null && contactsStr.size() == 0)){
			return null;
		}
		// Removes exact duplicates while keeping first-seen order, so the same line given twice
		// yields one contact.
		List<String> simContacts = new ArrayList<String>();
		for(String str:contactsStr){
			if(!simContacts.contains(str)){
				simContacts.add(str);
			}
		}
		ArrayList<ContactData> result = new ArrayList<ContactData>();
		for(String str:simContacts){
			// An empty string parses to null, so the result can hold null entries.
			ContactData contact = parseStr(str);
			result.add(contact);
		}
		return result;
	}

//从单个真实数据封装为Contact对象
	private static ContactData parseStr(String contactStr){
		if(contactStr == null || (contactStr!= null && contactStr.length() == 0)){
			return null;
		}
		ContactData contact = new ContactData();
		// String.split drops trailing empty fields, so 'Li#138##' gives two fields and leaves the
		// rest unset, while 'Li##m01' sets phone to an empty string.
		String[] fieldValues = contactStr.split("[#]");
		for(int i=0;i<fieldValues.length;i++){
			switch (i) {
			case 0:
				contact.setMemberName(fieldValues[0]);
				break;
			case 1:
				contact.setPhone(fieldValues[1]);
				break;
			case 2:
				contact.setMemberId(fieldValues[2]);
				break;
			case 3:
				contact.setAvatar(fieldValues[3]);
				break;
			case 4:
				contact.setEmail(fieldValues[4]);
				break;
			case 5:
				contact.setShortum(fieldValues[5]);
				break;
			default:
				break;
			}
		}
		return contact;
	}
	
	public static ArrayList<String> switchFmt(List<String> contactStrs){
		if(contactStrs == null){
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<ContactData> srcContacts = new ArrayList<ContactData>();
		for(int i=0;i<contactStrs.size();i++){
			ContactData contact = parseGrpStr(contactStrs.get(i));
			srcContacts.add(contact);
		}
		
		for(ContactData contact:srcContacts){
			String str = "";
			
			// Example: 'Li#138#m01' becomes 'm01#Li##138##'; any absent field prints as the text
			// null.
			str = contact.getMemberId()+"#"+contact.getMemberName()+"##"+contact.getPhone()+"##";
			result.add(str);
		}
		return result;
	}
	

	private static ContactData parseGrpStr(String contactStr){
		if(contactStr == null || (contactStr!= null && contactStr.length() == 0)){
			return null;
		}
		ContactData contact = new ContactData();
		String[] fieldValues = contactStr.split("[#]");
		for(int i=0;i<fieldValues.length;i++){
			switch (i) {
			case 0:
				contact.setMemberName(fieldValues[0]);
				break;
			case 1:
				contact.setPhone(fieldValues[1]);
				break;
			case 2:
				contact.setMemberId(fieldValues[2]);
				break;
			default:
				break;
			}
		}
		return contact;
	}
	
}
