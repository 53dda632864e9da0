package com.iflytek.wrongquestion.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.views.AlbumView;
import com.utils.StringUtils;

/**
 * Holds string and int codes for question difficulty, understanding, collected state, content and
 * answer types, and list sources, plus three UI helpers. gotoAddQuestionView opens the album
 * picker, showDifficultyStar draws a difficulty code as one to five yellow stars with a label, and
 * buildShareUrl assembles a share link for a class or a student.
 */
public class WrongQuestionHelper {

    /**
     * 难易度
     * 01 最难 05 最容易
     */
    public static final String DIFFICULTY_EASIEST = "05";
    public static final String DIFFICULTY_EASIER = "04";
    public static final String DIFFICULTY_NORMAL = "03";
    public static final String DIFFICULTY_HARDER = "02";
    public static final String DIFFICULTY_HARDEST = "01";

    /**
     * Understanding and collected states are stored as the strings "0" and "1", not as booleans,
     * so compare them with equals.
     */
    public static final String UNDERSTAND_NOT_UNDERSTAND = "0";
    public static final String UNDERSTAND_UNDERSTOOD = "1";

    public static final String QUES_IS_COLLECTED = "1";
    public static final String QUES_IS_NOT_COLLECT = "0";

    //题目内容类型
    public static final int CONTENT_TYPE_TEXT = 1;
    /**
     * The content and answer type values share numbering, so 1 through 4 mean the same kind in
     * both groups; answers also have 0 for none.
     */
    public static final int CONTENT_TYPE_PIC = 2;
    public static final int CONTENT_TYPE_MULTI = 3;
    public static final int CONTENT_TYPE_TEXT_ATTACH = 4;

    //题目答案类型
    public static final int ANSWER_TYPE_NONE = 0;
    public static final int ANSWER_TYPE_TEXT = 1;
    public static final int ANSWER_TYPE_PIC = 2;
    public static final int ANSWER_TYPE_MULTI = 3;
    public static final int ANSWER_TYPE_TEXT_ATTACH = 4;

    //题目列表来源
    public static final int QUES_LIST_STU_FROM_STU_SELF = 0;//学生看自己的
    public static final int QUES_LIST_STU_FROM_KNOWLEDGE = 1;//学生看知识点
    public static final int QUES_LIST_STU_FROM_USER = 2;//教师or其他看某个学生
    public static final int QUES_LIST_CLASS_FROM_TEACHER = 3;//老师看班级
    public static final int QUES_LIST_CLASS_FROM_STUDENT = 4;//学生看班级

    //其他知识点ID
    public static final String OTHER_KNOWLEDGE_ID = "other";

    /**
     * 前往添加问题界面
     * @param ctx
     * @param from
     */
    public static void gotoAddQuestionView(Context ctx,int from){
        // Opens AlbumView with a picture limit of 9 under "maxnum" and passes the caller's from
        // code through unchanged.
        Intent intent = new Intent(ctx, AlbumView.class);
        intent.putExtra("maxnum", 9);
        intent.putExtra("from", from);
        ctx.startActivity(intent);
    }


    /**
     * 将难易度对应的星级显示
     * @param iv_star1
     * @param iv_star2
     * @param iv_star3
     * @param iv_star4
     * @param iv_star5
     * @param difficulty
     */
    public static void showDifficultyStar(Context ctx,ImageView iv_star1, ImageView iv_star2, ImageView iv_star3, ImageView iv_star4, ImageView iv_star5,TextView des, String difficulty) {
        // All five stars are reset to gray first, so reused views do not keep stars from an
        // earlier value before the switch lights some of them.
        Resources res = ctx.getResources();
        iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_gray));
        iv_star2.setImageDrawable(res.getDrawable(R.drawable.ico_star_gray));
        iv_star3.setImageDrawable(res.getDrawable(R.drawable.ico_star_gray));
        iv_star4.setImageDrawable(res.getDrawable(R.drawable.ico_star_gray));
        iv_star5.setImageDrawable(res.getDrawable(R.drawable.ico_star_gray));

        String desStr = "";
        // Empty difficulty hides the label and leaves all stars gray. The other branch only sets
        // the label text and does not change its visibility.
        if (StringUtils.isEmpty(difficulty)){
            if(des != null)
                des.setVisibility(View.GONE);
        }else{
            // The number of yellow stars is six minus the code: "01" lights 5, "03" lights 3, "05"
            // lights 1. A code matching no case, e.g. "06", leaves all stars gray and sets the
            // label to "".
            switch (difficulty) {
                case DIFFICULTY_HARDEST:
                    iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star2.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star3.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star4.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star5.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    desStr = res.getString(R.string.question_difficulty_hardest);
                    break;
                case DIFFICULTY_HARDER:
                    iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star2.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star3.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star4.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    desStr = res.getString(R.string.question_difficulty_harder);
                    break;
                case DIFFICULTY_NORMAL:
                    iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star2.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star3.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    desStr = res.getString(R.string.question_difficulty_normal);
                    break;
                case DIFFICULTY_EASIER:
                    iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    iv_star2.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    desStr = res.getString(R.string.question_difficulty_easier);
                    break;
                case DIFFICULTY_EASIEST:
                    iv_star1.setImageDrawable(res.getDrawable(R.drawable.ico_star_yellow));
                    desStr = res.getString(R.string.question_difficulty_easiest);
                    break;
            }
            if(des != null)
                des.setText(desStr);
        }
    }


    /**
     * Chooses the class or student base URL, then appends a query with clusterId, openId, appId
     * and from=ew. The values are joined as given, without URL encoding. For example, fromClass
     * true with arrayId "a1" and openId "u1" gives CTB_CLASS_SHARE followed by
     * "?clusterId=a1&openId=u1&appId=" and the rest.
     */
    public static String buildShareUrl(boolean fromClass,String arrayId,String openId){
        String shareUrl;
        String extParam = "?clusterId="+arrayId+"&openId="+openId+"&appId=YOUR_APP_ID"+"&from=ew";
        if(fromClass)
            shareUrl= UrlConfig.CTB_CLASS_SHARE + extParam;
        else
            shareUrl= UrlConfig.CTB_STUDNET_SHARE + extParam;

        return shareUrl;

    }
}
