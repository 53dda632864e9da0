package com.iflytek.wrongquestion.model;

import com.iflytek.eclass.models.SubjectModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of core.class.org.teaching.list for a teacher: {code, data:[{classId, subjectCode,
 * subjectName}]}, one entry per class and subject taught.
 */
public class TeacherSubjectModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private List<DataBean> data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String classId;
        private String subjectCode;
        private String subjectName;
    }

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** The entries as subject models: subject id and name with the class it is taught in. */
    public List<SubjectModel> convert() {
        List<SubjectModel> list = new ArrayList<SubjectModel>();
        if (data != null) {
            for (DataBean bean : data) {
                SubjectModel model = new SubjectModel();
                model.setSubjectId(bean.subjectCode);
                model.setSubjectName(bean.subjectName);
                model.setClassId(bean.classId);
                list.add(model);
            }
        }
        return list;
    }
}
