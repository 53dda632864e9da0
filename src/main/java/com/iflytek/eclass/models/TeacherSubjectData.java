/*
 * Holds a teacher's subjects, each tied to the classes taught in it, and answers lookups by
 * subject id. setSubjects must run before setRawClasses, which turns each subject's class ids into
 * class models that getPhase and getClassModels read.
 */
package com.iflytek.eclass.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//教师：班级-科目

public class TeacherSubjectData implements BaseNetResult {

	private List<TeacherSubjectBean> subjects;// 全部班级科目
	private Map<String, List<UserClazzModel>> map_subjectId_classes = new HashMap<String, List<UserClazzModel>>();

	public List<TeacherSubjectBean> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<TeacherSubjectBean> subjects) {
		this.subjects = subjects;
	}

	public void setRawClasses(List<UserClazzModel> rawClass) {
		// For each subject, each class id takes the first raw class with the same id, and ids with
		// no match are dropped. Order follows the ids, so ids [c2, c1] against raw [c1, c2] give
		// [c2, c1].
		for (TeacherSubjectBean bean : subjects) {
			List<UserClazzModel> classes = new ArrayList<UserClazzModel>();
			for (String classId : bean.getClassIds()) {
				for (UserClazzModel raw : rawClass) {
					if (classId.equals(raw.getClassId())) {
						classes.add(raw);
						break;
					}
				}
			}
			bean.setClasses(classes);
		}
	}

	public String getPhase(String subjectId) {
		for (TeacherSubjectBean bean : subjects) {
			if (subjectId.equals(bean.getSubjectId())) {
				// Uses the phase of the subject's first resolved class, so that list must not be
				// empty.
				return bean.getClasses().get(0).getPhase();
			}
		}
		return null;
	}

	public String getSubjectName(String subjectId) {
		for (TeacherSubjectBean bean : subjects)
			if (subjectId.equals(bean.getSubjectId()))
				return bean.getSubjectName();
		return null;
	}

	/**
	 * 获取班级信息
	 */
	public List<UserClazzModel> getClassModels(String subjectId) {
		List<UserClazzModel> models = map_subjectId_classes.get(subjectId);
		// With no map entry, falls back to the first subject with that id, and returns null if
		// none matches.
		if (models == null) {
			for (TeacherSubjectBean bean : subjects) {
				if (subjectId.equals(bean.getSubjectId())) {
					models = bean.getClasses();
					break;
				}
			}
		}
		return models;
	}

	public List<SubjectModel> getSubjectModels() {
		List<SubjectModel> models = new ArrayList<SubjectModel>();
		for (TeacherSubjectBean raw : subjects) {
			SubjectModel model = new SubjectModel();
			model.setSubjectId(raw.getSubjectId());
			model.setSubjectName(raw.getSubjectName());
			models.add(model);
		}
		return models;
	}
}
