/*
 * Extends the class model with a list of connected users. Its clone copies the class fields one by
 * one and gives the copy its own list of cloned users.
 */
package com.iflytek.eclass.models;

import java.util.ArrayList;
import java.util.List;

public class ClazzConnectModel extends ClazzModel {
	
	private List<UserModel> connector;

	public List<UserModel> getConnector() {
		return connector;
	}

	public void setConnector(ArrayList<UserModel> connector) {
		this.connector = connector;
	}
	
	@Override
	public ClazzConnectModel clone() {
		// temp stays null when connector is null, so the copy keeps null instead of getting an
		// empty list.
		List<UserModel> temp = null;
		if (connector != null) {
			temp = new ArrayList<UserModel>();
			for (UserModel model : connector) {
				temp.add(model.clone());
			}
		}
		
		ClazzConnectModel clone = new ClazzConnectModel();
		clone.setClassId(this.getClassId());
		clone.setClassName(this.getClassName());
		clone.setSelected(this.isSelected());
		clone.setClassCode(this.getClassCode());
		clone.setPhase(this.getPhase());
		clone.setStudentCount(this.getStudentCount());
		clone.setYear(this.getYear());
		
		// Assigned directly because setConnector takes only an ArrayList, while temp is declared
		// as a List.
		clone.connector = temp;
		return clone;
	}

}
