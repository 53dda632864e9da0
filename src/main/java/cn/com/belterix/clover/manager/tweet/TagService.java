/*
 * Declares the lookups of notice receivers and of subject, course and classroom tags for a user;
 * the course lookup takes a subject id and the classroom lookup takes a course id.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;

import java.util.List;

/**
 * 发布通知时可选的接收范围与标签
 */
public interface TagService {

    /** 管理员发通知可选的接收者（年级等），type 为标签类别 */
    List<TagItem> adiminLoadNotifacationTags(String uid, Context context, int type) throws HttpException;

    List<Tag> loadSubjectTags(String uid, Context context) throws HttpException;

    List<Tag> loadCourseTags(String uid, String subjectId, Context context) throws HttpException;

    List<Tag> loadCourseClassrooms(String uid, String courseId, Context context) throws HttpException;
}
