/*
 * Orders contacts by department and by rank within a department, using member and department data
 * looked up through OfficeSmsInterfaceService.getListener(). Each contact is copied into a
 * SortContact filled from its MemInfo, and contacts with no MemInfo are left out. The copies are
 * sorted by their sort value, then emitted department by department. newResort takes the
 * department order from the top part's ordered org ids, while resort builds it from DeptInfo
 * parent and sibling ranks. resortContactData wraps newResort and strips the department fields
 * back off.
 */
package com.rennodor.officesms.model.tool;

import android.util.Log;

import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.bean.po.DeptInfo;
import com.rennodor.officesms.model.bean.po.MemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReceiversSortTool {
	
	public ArrayList<SortContact> newResort(ArrayList<ContactData> src){//重新排序
		// Both lookups run before the null check, so the listener is queried even when src is
		// null.
		String topPartId = OfficeSmsInterfaceService.getListener().queryTopPartId();
		ArrayList<String> orderedTopOrgIds = OfficeSmsInterfaceService.getListener().querySortOrgIds(topPartId);
		ArrayList<SortContact> result = new ArrayList<SortContact>();
		ArrayList<SortContact> tmpSortContacts = new ArrayList<SortContact>();//所有通讯录成员按排序值排序
		ArrayList<String> depNumbers = new ArrayList<String>();
		if(src == null){
			result = null;
		}else{
			for(ContactData singleContact:src){
				String memberId = singleContact.getMemberId();
				MemInfo memInfo = OfficeSmsInterfaceService.getListener().queryMemInfo(memberId);
				if(memInfo != null){
					String memberName = singleContact.getMemberName();
					String deptFullName = memInfo.getDeptFullName();
					long sequence = memInfo.getSort();
					String deptName = memInfo.getDeptName();
					String posi = memInfo.getPosi();
					String orgNum = memInfo.getOrgNum();
					depNumbers.add(orgNum);
					SortContact sortContact = new SortContact();
					sortContact.setPosi(posi);
					sortContact.setMemberId(memberId);
					sortContact.setMemberName(memberName);
					sortContact.setSort(sequence);
					sortContact.setPhone(singleContact.getPhone());
					sortContact.setDeptFullName(deptFullName);
					sortContact.setDeptName(deptName);
					sortContact.setAvatar(singleContact.getAvatar());
					sortContact.setEmail(singleContact.getEmail());
					sortContact.setShortum(singleContact.getShortum());
					sortContact.setOrgNum(orgNum);
					tmpSortContacts.add(sortContact);
				}
			}
			// Collections.sort is stable, so contacts with equal sort values keep their input
			// order.
			Collections.sort(tmpSortContacts,new CustomMemComprator());
			// Contacts whose orgNum is not in orderedTopOrgIds are dropped, and a repeated org id
			// would list its contacts twice. Example: ids [d2, d1] with contacts a(d1, 1), b(d2,
			// 5) and c(d1, 3) give b, a, c.
			for(String str:orderedTopOrgIds){
				for(SortContact contact:tmpSortContacts){
					if(str.equals(contact.getOrgNum())){
						result.add(contact);
					}
				}
				
			}
		}
		return result;
	}

	public ArrayList<SortContact> resort(ArrayList<ContactData> src){//重新排序
		ArrayList<SortContact> result = new ArrayList<SortContact>();
		ArrayList<SortContact> tmpSortContacts = new ArrayList<SortContact>();
		ArrayList<String> depNumbers = new ArrayList<String>();
		if(src == null){
			result = null;
		}else{
			for(ContactData singleContact:src){
				String memberId = singleContact.getMemberId();
				MemInfo memInfo = OfficeSmsInterfaceService.getListener().queryMemInfo(memberId);
				if(memInfo != null){
					String memberName = singleContact.getMemberName();
					String deptFullName = memInfo.getDeptFullName();
					long sequence = memInfo.getSort();
					String deptName = memInfo.getDeptName();
					String posi = memInfo.getPosi();
					String orgNum = memInfo.getOrgNum();
					// Holds one org number per matched contact, so it may repeat; it is the input
					// to querySortOrgNums.
					depNumbers.add(orgNum);
					SortContact sortContact = new SortContact();
					sortContact.setPosi(posi);
					sortContact.setMemberId(memberId);
					sortContact.setMemberName(memberName);
					sortContact.setSort(sequence);
					sortContact.setPhone(singleContact.getPhone());
					sortContact.setDeptFullName(deptFullName);
					sortContact.setDeptName(deptName);
					sortContact.setAvatar(singleContact.getAvatar());
					sortContact.setEmail(singleContact.getEmail());
					sortContact.setShortum(singleContact.getShortum());
					sortContact.setOrgNum(orgNum);
					tmpSortContacts.add(sortContact);
				}
			}
			Collections.sort(tmpSortContacts,new CustomMemComprator());
			ArrayList<DeptInfo> depInfos = OfficeSmsInterfaceService.getListener().querySortOrgNums(depNumbers);
			// Distinct parent org numbers, kept in order of first appearance in depInfos.
			ArrayList<String> depTmpParentNumbers = new ArrayList<String>();
			for(int j=0;j<depInfos.size();j++){
				DeptInfo deptInfo = depInfos.get(j);
				String depPanretNumber = deptInfo.getParentOrgNum();
				if(!depTmpParentNumbers.contains(depPanretNumber)){
					depTmpParentNumbers.add(depPanretNumber);
				}
			}
			
			// For each parent in turn, its child departments are sorted by curOrgSort and appended
			// once each. Example: A(P, 2), B(P, 1) and C(Q, 1) give parents [P, Q] and the order
			// B, A, C.
			ArrayList<String> orderCurOrgNums = new ArrayList<String>();
			for(String panretNum:depTmpParentNumbers){
				ArrayList<DeptInfo> tmpDeps = new ArrayList<DeptInfo>();
				for(int j=0;j<depInfos.size();j++){
					DeptInfo deptInfo = depInfos.get(j);
					// getParentOrgNum must be non-null here, since equals is called on it.
					if(deptInfo.getParentOrgNum().equals(panretNum)){
						tmpDeps.add(deptInfo);
					}
				}
				Collections.sort(tmpDeps,new CustomDeptComprator());
				for(int j=0;j<tmpDeps.size();j++){
					DeptInfo deptInfo = tmpDeps.get(j);
					if(!orderCurOrgNums.contains(deptInfo.getCurOrgNum()))
					orderCurOrgNums.add(deptInfo.getCurOrgNum());
				}
			}
			
			// As in newResort, contacts whose org is missing from orderCurOrgNums are not added.
			for(String orderString:orderCurOrgNums){
				for(SortContact contact:tmpSortContacts){
					String memberId = contact.getMemberId();
					String memberName = contact.getMemberName();
					String deptFullName = contact.getDeptFullName();
					long sequence = contact.getSort();
					String deptName = contact.getDeptName();
					String posi = contact.getPosi();
					if(orderString.equals(contact.getOrgNum())){
						result.add(contact);
					}
				}
				
			}
			// Logs the final count, which can be smaller than src when members lack MemInfo or
			// belong to an unordered org.
			Log.i("tmpSortContacts--->", "" + result.size());
		}
		return result;
	}
	
	public ArrayList<ContactData> resortContactData(ArrayList<ContactData> src){//重新排序封装成ContactData
		ArrayList<ContactData> result = null;
		if(src == null){
			return null;
		}else{
			// src is non-null here, so newResort returns a list. Only the six ContactData fields
			// are copied back; department data and sort are discarded.
			ArrayList<SortContact> sortContacts = newResort(src);
			result = new ArrayList<ContactData>();
			for(SortContact sortContact:sortContacts){
				ContactData contactData = new ContactData();
				contactData.setEmail(sortContact.getEmail());
				contactData.setAvatar(sortContact.getAvatar());
				contactData.setMemberId(sortContact.getMemberId());
				contactData.setMemberName(sortContact.getMemberName());
				contactData.setPhone(sortContact.getPhone());
				contactData.setShortum(sortContact.getShortum());
				result.add(contactData);
			}
		}
		return result;
	}
	
	//升序排列
	class CustomMemComprator implements Comparator{
		@Override
		public int compare(Object obj1, Object obj2) {
			// Raw Comparator, so any element that is not a SortContact throws ClassCastException;
			// it orders ascending by sort.
			SortContact sortContact1 = (SortContact)obj1;
			SortContact sortContact2 = (SortContact)obj2;
			// Returns 0 for equal sorts, as the Comparator contract requires.
			if(sortContact1.getSort() > sortContact2.getSort()){
				return 1;
			}else if(sortContact1.getSort() < sortContact2.getSort()){
				return -1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	 * Orders DeptInfo ascending by curOrgSort; resort uses it to rank sibling departments under
	 * one parent.
	 */
	class CustomDeptComprator implements Comparator{
		 //升序排列
		@Override
		public int compare(Object obj1, Object obj2) {
			// Casts without checks, so the list must hold only DeptInfo.
			DeptInfo deptInfo1 = (DeptInfo)obj1;
			DeptInfo deptInfo2 = (DeptInfo)obj2;
			// Returns 0 for equal curOrgSort values, as the Comparator contract requires.
			if(deptInfo1.getCurOrgSort() > deptInfo2.getCurOrgSort()){
				return 1;
			}else if(deptInfo1.getCurOrgSort() < deptInfo2.getCurOrgSort()){
				return -1;
			}else
			return 0;
		}
	}
}
