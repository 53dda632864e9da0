/*
 * Lets the user pick a knowledge point from a four-level tree for a given subject and phase, and
 * returns it to the calling screen. onCreate reads the subject, the phase and any earlier
 * positions from the intent. init then builds four list pages in a pager and attaches the header,
 * step-row and list listeners. getList fetches all knowledge points in one request, sorts them by
 * level into four master lists and marks which items have children. refreshKnowledge rebuilds the
 * four visible lists from the master lists and the four curPos indexes, then moves the pager and
 * step labels to match; every list click resets deeper positions before calling it.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.MyViewPager;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.adapter.KnowledgeAdapter;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * demo : com.iflytek.wrongquestion
 * describe :错题本 知识点选择界面
 * </pre>
 */
public class ChooseKnowledgeView extends InsideActivity {

    /**
     * 选中知识点ID，返回上级
     */
    public final static String KEY_FOR_KNOWLEDGE_ID = "key_knowledge_id";

    /**
     * 选中知识点名称，返回上级
     */
    public final static String KEY_FOR_KNOWLEDGE_NAME = "key_knowledge_name";
    /**
     * 已选中的学段，由上级传入
     */
    public static final String KEY_PHASE = "key_phase";

    /**
     * 已选中科目，由上级传入
     */
    public static final String KEY_SUBJECT = "key_subject";

    /**
     * 已选中知识点
     */
    public final static String KEY_KNOWLEDGE = "key_knowledge";

    /**
     * 已选知识点在各层级中的位置
     */
    public static final String KEY_KNOWLEDGE_POS0 = "key_knowledge_pos0";

    /**
     * Positions for levels 1 to 3. onCreate reads these keys and the confirm button writes them,
     * so a result bundle passed back in as extras restores the same path once the list has loaded.
     */
    public static final String KEY_KNOWLEDGE_POS1 = "key_knowledge_pos1";

    public static final String KEY_KNOWLEDGE_POS2 = "key_knowledge_pos2";

    public static final String KEY_KNOWLEDGE_POS3 = "key_knowledge_pos3";

    private EClassApplication app;
    private Activity ctx;

    /**
     * Placeholder labels per level, loaded from resources in onCreate. refreshKnowledge shows them
     * on levels that have items but no choice yet. onPageSelected compares the step labels against
     * them to tell a placeholder apart from a chosen name.
     */
    private String knowledgeLevel1Str;
    private String knowledgeLevel2Str;
    private String knowledgeLevel3Str;
    private String knowledgeLevel4Str;
    private Resources res;

    /**
     * Level View
     */
    @Bind(R.id.kpv_pb_filterProgress)
    ProgressBar kpv_pb_filterProgress;
    /**
     * Step rows, one per level. A click on a row moves the pager to that row's page. All rows
     * start disabled, and onPageSelected enables only the rows for levels that are reachable.
     */
    @Bind(R.id.kpv_ll_knowledge0)
    LinearLayout kpv_ll_knowledge0;
    @Bind(R.id.kpv_ll_knowledge1)
    LinearLayout kpv_ll_knowledge1;
    @Bind(R.id.kpv_ll_knowledge2)
    LinearLayout kpv_ll_knowledge2;
    @Bind(R.id.kpv_ll_knowledge3)
    LinearLayout kpv_ll_knowledge3;
    /**
     * Step markers. onPageSelected draws the current page's marker as selecting, earlier ones as
     * selected and later ones as default.
     */
    @Bind(R.id.kpv_img_knowledge0)
    ImageView kpv_img_knowledge0;
    @Bind(R.id.kpv_img_knowledge1)
    ImageView kpv_img_knowledge1;
    @Bind(R.id.kpv_img_knowledge2)
    ImageView kpv_img_knowledge2;
    @Bind(R.id.kpv_img_knowledge3)
    ImageView kpv_img_knowledge3;
    /**
     * Step labels. Each holds a chosen name, the level placeholder or the blank text, and that
     * text decides whether the matching row can be clicked.
     */
    @Bind(R.id.kpv_tv_knowledge0)
    TextView kpv_tv_knowledge0;
    @Bind(R.id.kpv_tv_knowledge1)
    TextView kpv_tv_knowledge1;
    @Bind(R.id.kpv_tv_knowledge2)
    TextView kpv_tv_knowledge2;
    @Bind(R.id.kpv_tv_knowledge3)
    TextView kpv_tv_knowledge3;

    /**
     * header view
     */
    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.header_operate)
    TextView headerOperate;
    /**
     * Shown while the knowledge request runs. It is closed on both success and failure.
     */
    LoadingDialog dialogLoading;


    /**
     * Label for a level that has no items under the current path. onPageSelected compares labels
     * by text, so this value must differ from the placeholders and from real knowledge names for
     * rows to be enabled correctly.
     */
    private String blankStr;
    private LayoutInflater inflater;
    @Bind(R.id.kpv_vp_viewPager)
    MyViewPager kpv_vp_viewPager;
    /**
     * Pages in level order, so page index, level index, curPos suffix and step-row index all refer
     * to the same level.
     */
    private List<View> pagers = new ArrayList<>();
    private View pager0;
    private View pager1;
    private View pager2;
    private View pager3;

    /**
     * Each adapter wraps the matching knowledgeListN by reference. For that reason
     * refreshKnowledge changes those lists in place with clear and addAll instead of assigning new
     * lists, and then notifies the adapters.
     */
    private KnowledgeAdapter knowledgeAdapter0;
    private KnowledgeAdapter knowledgeAdapter1;
    private KnowledgeAdapter knowledgeAdapter2;
    private KnowledgeAdapter knowledgeAdapter3;
    private ListView cpv_lv_knowledgeList0;
    private ListView cpv_lv_knowledgeList1;
    private ListView cpv_lv_knowledgeList2;
    private ListView cpv_lv_knowledgeList3;

    /**
     * 各层级当前显示的知识点
     */
    private List<KnowledgeInfo> knowledgeList0 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> knowledgeList1 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> knowledgeList2 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> knowledgeList3 = new ArrayList<KnowledgeInfo>();

    /**
     * Master lists per level, built from the server response. Response levels "1" to "4" map to
     * indexes 0 to 3. Every refreshKnowledge call filters from these lists, and only a successful
     * response clears and refills them.
     */
    private List<KnowledgeInfo> listKnowledgeInfoAll0 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> listKnowledgeInfoAll1 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> listKnowledgeInfoAll2 = new ArrayList<KnowledgeInfo>();
    private List<KnowledgeInfo> listKnowledgeInfoAll3 = new ArrayList<KnowledgeInfo>();

    /**
     * 选择项索引
     */
    private int curPos0 = -1;
    /**
     * -1 means nothing is chosen at that level. A position indexes the filtered child list of the
     * item chosen one level up. Any change at a higher level therefore resets the deeper positions
     * to -1, because the old index would point into a different list.
     */
    private int curPos1 = -1;
    private int curPos2 = -1;
    private int curPos3 = -1;

    /**
     * 科目
     */
    private String subjectCode = "";

    /**
     * 学段
     */
    private String phaseCode = "";

    /**
     * The deepest chosen item, set by refreshKnowledge. The confirm button returns it, and returns
     * no result while it is still null.
     */
    private KnowledgeInfo current = null;

    /**
     * Lookup from code to item, filled while the response is parsed. An item whose code repeats
     * replaces the earlier entry.
     */
    private Map<String, KnowledgeInfo> map = new HashMap<>();

    /**
     * The order of steps matters here. The label strings must load before refreshKnowledge or
     * onPageSelected compare against them, and init must create the adapters before getList's
     * callback calls refreshKnowledge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_knowledge_view);
        app = (EClassApplication) getApplication();
        ctx = this;
        res = this.getResources();
        dialogLoading = new LoadingDialog(this);
        blankStr = res.getString(R.string.blank);
        knowledgeLevel1Str = res.getString(R.string.knowledge_level_1);
        knowledgeLevel2Str = res.getString(R.string.knowledge_level_2);
        knowledgeLevel3Str = res.getString(R.string.knowledge_level_3);
        knowledgeLevel4Str = res.getString(R.string.knowledge_level_4);

        Bundle bundle = getIntent().getExtras();

        // Without extras, the subject and phase stay empty strings and every position stays -1, so
        // the tree opens with nothing chosen. With extras, a missing subject or phase key yields
        // null instead of the empty default.
        if (bundle != null) {
            subjectCode = bundle.getString(KEY_SUBJECT);
            phaseCode = bundle.getString(KEY_PHASE);

            // Restored positions are not used yet. They are applied when refreshKnowledge runs
            // after the load, and each must be valid for the filtered list the server data
            // produces at its level.
            curPos0 = bundle.getInt(KEY_KNOWLEDGE_POS0, -1);
            curPos1 = bundle.getInt(KEY_KNOWLEDGE_POS1, -1);
            curPos2 = bundle.getInt(KEY_KNOWLEDGE_POS2, -1);
            curPos3 = bundle.getInt(KEY_KNOWLEDGE_POS3, -1);
        }

        init();

        // The load is asynchronous. Until the success callback runs, all lists are empty and every
        // step row stays disabled.
        getList();
    }

    private void showLoadingDialog()
    {
        if (dialogLoading != null)
        {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog()
    {
        if (dialogLoading != null)
        {
            dialogLoading.dismiss();
        }
    }


    /**
     * Wires the header buttons, the four step rows, the four list pages and their click handlers.
     * Each list click follows the same rule: set the clicked level's position, reset every deeper
     * position to -1, then call refreshKnowledge.
     */
    private void init() {

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerTitle.setText(R.string.wq_choose_knowledge);

        headerOperate.setText(R.string.dialog_ok);
        headerOperate.setVisibility(View.VISIBLE);
        // Sets RESULT_OK with the chosen code, name and four positions only when an item is
        // chosen. Otherwise the screen just closes and sets no result.
        headerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString(KEY_FOR_KNOWLEDGE_ID, current.getCode());
                    b.putString(KEY_FOR_KNOWLEDGE_NAME, current.getName());

                    b.putInt(KEY_KNOWLEDGE_POS0, curPos0);
                    b.putInt(KEY_KNOWLEDGE_POS1, curPos1);
                    b.putInt(KEY_KNOWLEDGE_POS2, curPos2);
                    b.putInt(KEY_KNOWLEDGE_POS3, curPos3);

                    intent.putExtras(b);
                    ChooseKnowledgeView.this.setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        inflater = LayoutInflater.from(this);

        // Each row gets a listener fixed to its own page index.
        kpv_ll_knowledge0.setOnClickListener(new MyOnClickListener(0));
        kpv_ll_knowledge1.setOnClickListener(new MyOnClickListener(1));
        kpv_ll_knowledge2.setOnClickListener(new MyOnClickListener(2));
        kpv_ll_knowledge3.setOnClickListener(new MyOnClickListener(3));

        // 设置不可用
        kpv_ll_knowledge0.setEnabled(false);
        kpv_ll_knowledge1.setEnabled(false);
        kpv_ll_knowledge2.setEnabled(false);
        kpv_ll_knowledge3.setEnabled(false);

        kpv_tv_knowledge0 = (TextView) findViewById(R.id.kpv_tv_knowledge0);
        kpv_tv_knowledge1 = (TextView) findViewById(R.id.kpv_tv_knowledge1);
        kpv_tv_knowledge2 = (TextView) findViewById(R.id.kpv_tv_knowledge2);
        kpv_tv_knowledge3 = (TextView) findViewById(R.id.kpv_tv_knowledge3);

        // Each level gets its own inflation of the same page layout, which yields four independent
        // ListViews found by the same id.
        pager0 = inflater.inflate(R.layout.knowledge_view_page, null);
        cpv_lv_knowledgeList0 = (ListView) pager0.findViewById(R.id.lv_knowledge);

        pager1 = inflater.inflate(R.layout.knowledge_view_page, null);
        cpv_lv_knowledgeList1 = (ListView) pager1.findViewById(R.id.lv_knowledge);

        pager2 = inflater.inflate(R.layout.knowledge_view_page, null);
        cpv_lv_knowledgeList2 = (ListView) pager2.findViewById(R.id.lv_knowledge);

        pager3 = inflater.inflate(R.layout.knowledge_view_page, null);
        cpv_lv_knowledgeList3 = (ListView) pager3.findViewById(R.id.lv_knowledge);

        // 填充滑动页面
        pagers.add(pager0);
        pagers.add(pager1);
        pagers.add(pager2);
        pagers.add(pager3);

        // The adapter is given the pagers list in level order, so page N shows the list for level
        // N.
        kpv_vp_viewPager.setAdapter(new MyViewPagerAdapter(pagers));
        kpv_vp_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        kpv_vp_viewPager.setCurrentItem(0);

        knowledgeAdapter0 = new KnowledgeAdapter(this, knowledgeList0);
        cpv_lv_knowledgeList0.setAdapter(knowledgeAdapter0);
        // A level-0 click clears all three deeper positions, because their lists depend on this
        // choice. Example: with curPos0=1 and curPos1=3, clicking row 0 gives curPos0=0 and
        // curPos1=-1, and level 1 is rebuilt from the children of item 0.
        cpv_lv_knowledgeList0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelectedState(knowledgeList0);
                curPos0 = position;
                curPos1 = -1;
                curPos2 = -1;
                curPos3 = -1;

                refreshKnowledge();
            }
        });

        // One level down, the same rule resets levels 2 and 3 and keeps the level-0 choice.
        knowledgeAdapter1 = new KnowledgeAdapter(this, knowledgeList1);
        cpv_lv_knowledgeList1.setAdapter(knowledgeAdapter1);
        cpv_lv_knowledgeList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelectedState(knowledgeList1);
                curPos1 = position;
                curPos2 = -1;
                curPos3 = -1;

                refreshKnowledge();
            }
        });

        // A level-2 click keeps levels 0 and 1 and resets only level 3.
        knowledgeAdapter2 = new KnowledgeAdapter(this, knowledgeList2);
        cpv_lv_knowledgeList2.setAdapter(knowledgeAdapter2);
        cpv_lv_knowledgeList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelectedState(knowledgeList2);
                curPos2 = position;
                curPos3 = -1;

                refreshKnowledge();
            }
        });

        // Level 3 has nothing below it, so only its own position changes.
        knowledgeAdapter3 = new KnowledgeAdapter(this, knowledgeList3);
        cpv_lv_knowledgeList3.setAdapter(knowledgeAdapter3);
        cpv_lv_knowledgeList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelectedState(knowledgeList3);
                curPos3 = position;

                refreshKnowledge();
            }
        });

    }

    /**
     * Back closes the screen with a slide-out animation. The event is still passed to the default
     * handling after that.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void clearSelectedState(List<KnowledgeInfo> list) {
        for (KnowledgeInfo info : list) {
            info.setSelected(false);
        }
    }

    /**
     * Rebuilds every visible list from scratch. Level 0 shows all of master list 0. Each deeper
     * list holds the master items whose parent code equals the code of the item chosen one level
     * up, and the walk stops at the first level with no choice. Example: curPos0=2 and curPos1=-1
     * fill level 1 with the children of the third level-0 item and leave levels 2 and 3 empty.
     */
    public void refreshKnowledge() {

        knowledgeList0.clear();
        knowledgeList1.clear();
        knowledgeList2.clear();
        knowledgeList3.clear();

        knowledgeList0.addAll(listKnowledgeInfoAll0);

        // Precondition: every non-negative curPos must be less than the size of the list rebuilt
        // for its level, since it is used as a direct get index.
        if (knowledgeList0.size() > 0 && curPos0 != -1) {

            String curentCode = knowledgeList0.get(curPos0).getCode();
            for (KnowledgeInfo knowledgeInfo : listKnowledgeInfoAll1) {
                if (knowledgeInfo.getParentCode().equals(curentCode)) {
                    knowledgeList1.add(knowledgeInfo);
                }
            }

            if (knowledgeList1.size() > 0 && curPos1 != -1) {
                curentCode = knowledgeList1.get(curPos1).getCode();
                for (KnowledgeInfo knowledgeInfo : listKnowledgeInfoAll2) {
                    if (knowledgeInfo.getParentCode().equals(curentCode)) {
                        knowledgeList2.add(knowledgeInfo);
                    }
                }
                if (knowledgeList2.size() > 0 && curPos2 != -1) {
                    curentCode = knowledgeList2.get(curPos2).getCode();
                    for (KnowledgeInfo knowledgeInfo : listKnowledgeInfoAll3) {
                        if (knowledgeInfo.getParentCode().equals(curentCode)) {
                            knowledgeList3.add(knowledgeInfo);
                        }
                    }

                }
            }
        }

        // Flags are cleared on every list first, and then set only along the current path.
        clearSelectedState(knowledgeList0);
        clearSelectedState(knowledgeList1);
        clearSelectedState(knowledgeList2);
        clearSelectedState(knowledgeList3);

        // The deepest chosen level decides which item becomes current, which page is shown and
        // which labels show names. Each branch reads the positions above it as indexes, so it
        // relies on those positions being set.
        if (curPos3 != -1) {
            knowledgeList3.get(curPos3).setSelected(true);

            current = knowledgeList3.get(curPos3);

            kpv_vp_viewPager.setCurrentItem(3);

            kpv_tv_knowledge3.setText(knowledgeList3.get(curPos3).getName());
            kpv_tv_knowledge2.setText(knowledgeList2.get(curPos2).getName());
            kpv_tv_knowledge1.setText(knowledgeList1.get(curPos1).getName());
            kpv_tv_knowledge0.setText(knowledgeList0.get(curPos0).getName());

        } else if (curPos2 != -1) {
            knowledgeList2.get(curPos2).setSelected(true);

            current = knowledgeList2.get(curPos2);

            kpv_vp_viewPager.setCurrentItem(2);

            // If the chosen level-2 item has children, the pager moves on to page 3 and that label
            // shows the placeholder. Otherwise level 3 shows the blank text and its row is
            // disabled.
            if (knowledgeList3.size() > 0) {
                kpv_vp_viewPager.setCurrentItem(3);
                kpv_tv_knowledge3.setText(knowledgeLevel4Str);
            } else {
                kpv_tv_knowledge3.setText(blankStr);
                kpv_ll_knowledge3.setEnabled(false);
            }

            kpv_tv_knowledge2.setText(knowledgeList2.get(curPos2).getName());
            kpv_tv_knowledge1.setText(knowledgeList1.get(curPos1).getName());
            kpv_tv_knowledge0.setText(knowledgeList0.get(curPos0).getName());

        } else if (curPos1 != -1) {
            knowledgeList1.get(curPos1).setSelected(true);

            current = knowledgeList1.get(curPos1);

            kpv_vp_viewPager.setCurrentItem(1);
            // If the chosen level-1 item has children, the pager goes to page 2 and both deeper
            // labels show placeholders. Otherwise both deeper rows become blank and disabled.
            if (knowledgeList2.size() > 0) {
                kpv_tv_knowledge2.setText(knowledgeLevel3Str);
                kpv_tv_knowledge3.setText(knowledgeLevel4Str);
                kpv_vp_viewPager.setCurrentItem(2);
            } else {
                kpv_tv_knowledge2.setText(blankStr);
                kpv_ll_knowledge2.setEnabled(false);
                kpv_tv_knowledge3.setText(blankStr);
                kpv_ll_knowledge3.setEnabled(false);
            }
            kpv_tv_knowledge1.setText(knowledgeList1.get(curPos1).getName());
            kpv_tv_knowledge0.setText(knowledgeList0.get(curPos0).getName());

        } else if (curPos0 != -1) {
            knowledgeList0.get(curPos0).setSelected(true);

            current = knowledgeList0.get(curPos0);

            kpv_vp_viewPager.setCurrentItem(0);
            // If the chosen level-0 item has children, the pager goes to page 1 and all three
            // deeper labels show placeholders. Otherwise levels 1 to 3 are blanked and disabled.
            if (knowledgeList1.size() > 0) {
                kpv_tv_knowledge1.setText(knowledgeLevel2Str);
                kpv_tv_knowledge2.setText(knowledgeLevel3Str);
                kpv_tv_knowledge3.setText(knowledgeLevel4Str);
                kpv_vp_viewPager.setCurrentItem(1);
            } else {
                kpv_tv_knowledge1.setText(blankStr);
                kpv_ll_knowledge1.setEnabled(false);
                kpv_tv_knowledge2.setText(blankStr);
                kpv_ll_knowledge2.setEnabled(false);
                kpv_tv_knowledge3.setText(blankStr);
                kpv_ll_knowledge3.setEnabled(false);
            }
            kpv_tv_knowledge0.setText(knowledgeList0.get(curPos0).getName());
        }

        // Sets the flag on every level along the path, not just the deepest, so each list
        // highlights its own chosen item.
        if (curPos3 != -1) {
            knowledgeList3.get(curPos3).setSelected(true);

        }

        if (curPos2 != -1) {
            knowledgeList2.get(curPos2).setSelected(true);

        }

        if (curPos1 != -1) {
            knowledgeList1.get(curPos1).setSelected(true);

        }

        if (curPos0 != -1) {
            knowledgeList0.get(curPos0).setSelected(true);
        }
        // The lists were changed in place, so each adapter must be told to redraw.
        knowledgeAdapter0.notifyDataSetChanged();
        knowledgeAdapter1.notifyDataSetChanged();
        knowledgeAdapter2.notifyDataSetChanged();
        knowledgeAdapter3.notifyDataSetChanged();
    }

    /**
     * Only page selection matters here. It redraws the step indicator and decides which step rows
     * can be clicked.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Rows for the current page and earlier pages are enabled. A later row is enabled only
         * when its label holds a chosen name, not the blank text or the level placeholder.
         * Example: on page 1, with label 2 showing a name and label 3 showing the placeholder, row
         * 2 is enabled and row 3 is disabled.
         */
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    kpv_pb_filterProgress.setProgress(10);
                    kpv_img_knowledge0.setImageResource(R.drawable.point_selecting);
                    kpv_img_knowledge1.setImageResource(R.drawable.point_default);
                    kpv_img_knowledge2.setImageResource(R.drawable.point_default);
                    kpv_img_knowledge3.setImageResource(R.drawable.point_default);

                    // 设置选项可用
                    kpv_tv_knowledge0.setEnabled(false);
                    kpv_tv_knowledge1.setEnabled(true);
                    kpv_tv_knowledge2.setEnabled(true);
                    kpv_tv_knowledge3.setEnabled(true);
                    kpv_ll_knowledge0.setEnabled(true);

                    if (kpv_tv_knowledge1.getText().equals(blankStr) || kpv_tv_knowledge1.getText().equals(knowledgeLevel2Str)) {
                        kpv_ll_knowledge1.setEnabled(false);
                    } else {
                        kpv_ll_knowledge1.setEnabled(true);
                    }
                    if (kpv_tv_knowledge2.getText().equals(blankStr) || kpv_tv_knowledge2.getText().equals(knowledgeLevel3Str)) {
                        kpv_ll_knowledge2.setEnabled(false);
                    } else {
                        kpv_ll_knowledge2.setEnabled(true);
                    }
                    if (kpv_tv_knowledge3.getText().equals(blankStr) || kpv_tv_knowledge3.getText().equals(knowledgeLevel4Str)) {
                        kpv_ll_knowledge3.setEnabled(false);
                    } else {
                        kpv_ll_knowledge3.setEnabled(true);
                    }

                    break;
                case 1:
                    kpv_pb_filterProgress.setProgress(30);
                    kpv_img_knowledge0.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge1.setImageResource(R.drawable.point_selecting);
                    kpv_img_knowledge2.setImageResource(R.drawable.point_default);
                    kpv_img_knowledge3.setImageResource(R.drawable.point_default);
                    // 设置选项可用
                    kpv_tv_knowledge0.setEnabled(false);
                    kpv_tv_knowledge1.setEnabled(false);
                    kpv_tv_knowledge2.setEnabled(true);
                    kpv_tv_knowledge3.setEnabled(true);
                    kpv_ll_knowledge0.setEnabled(true);
                    kpv_ll_knowledge1.setEnabled(true);

                    if (kpv_tv_knowledge2.getText().equals(blankStr) || kpv_tv_knowledge2.getText().equals(knowledgeLevel3Str)) {
                        kpv_ll_knowledge2.setEnabled(false);
                    } else {
                        kpv_ll_knowledge2.setEnabled(true);
                    }

                    if (kpv_tv_knowledge3.getText().equals(blankStr) || kpv_tv_knowledge3.getText().equals(knowledgeLevel4Str)) {
                        kpv_ll_knowledge3.setEnabled(false);
                    } else {
                        kpv_ll_knowledge3.setEnabled(true);
                    }

                    break;
                case 2:
                    kpv_pb_filterProgress.setProgress(50);
                    kpv_img_knowledge0.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge1.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge2.setImageResource(R.drawable.point_selecting);
                    kpv_img_knowledge3.setImageResource(R.drawable.point_default);

                    // 设置选项可用
                    kpv_tv_knowledge0.setEnabled(false);
                    kpv_tv_knowledge1.setEnabled(false);
                    kpv_tv_knowledge2.setEnabled(false);
                    kpv_tv_knowledge3.setEnabled(true);

                    kpv_ll_knowledge0.setEnabled(true);
                    kpv_ll_knowledge1.setEnabled(true);
                    kpv_ll_knowledge2.setEnabled(true);

                    if (kpv_tv_knowledge3.getText().equals(blankStr) || kpv_tv_knowledge3.getText().equals(knowledgeLevel4Str)) {
                        kpv_ll_knowledge3.setEnabled(false);
                    } else {
                        kpv_ll_knowledge3.setEnabled(true);
                    }
                    break;

                case 3:
                    // On the last page every row is enabled, because all earlier levels must
                    // already hold choices for this page to be reached.
                    kpv_pb_filterProgress.setProgress(80);
                    kpv_img_knowledge0.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge1.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge2.setImageResource(R.drawable.point_selected);
                    kpv_img_knowledge3.setImageResource(R.drawable.point_selecting);

                    // 设置选项可用
                    kpv_tv_knowledge0.setEnabled(false);
                    kpv_tv_knowledge1.setEnabled(false);
                    kpv_tv_knowledge2.setEnabled(false);
                    kpv_tv_knowledge3.setEnabled(false);
                    kpv_ll_knowledge0.setEnabled(true);
                    kpv_ll_knowledge1.setEnabled(true);
                    kpv_ll_knowledge2.setEnabled(true);
                    kpv_ll_knowledge3.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Serves the fixed list of pre-inflated pages. The pager adds and removes them as needed but
     * never inflates them again, so each ListView keeps its adapter.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是页卡
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        /**
         * Returns the page view itself as the key, which isViewFromObject then matches by
         * identity.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            // 这个方法用来实例化页卡
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {

            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }

    /**
     * Holds the page index given at construction, and a click moves the pager there.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            kpv_vp_viewPager.setCurrentItem(index);
        }
    }

    /**
     * 子级判定
     *
     * @param per  父亲
     * @param next 儿子
     */
    public void childAssess(List<KnowledgeInfo> per,
                            List<KnowledgeInfo> next) {

        // Marks each parent that has at least one item in next whose parent code equals the
        // parent's code. The inner loop stops at the first match, so the cost is at most parents
        // times children. Parents with no match are left as they were, not set to false.
        int limit = per.size();
        KnowledgeInfo kInfoPer;
        KnowledgeInfo kInfoNext;

        for (int i = 0; i < limit; i++) {
            kInfoPer = per.get(i);
            for (int j = 0; j < next.size(); j++) {
                kInfoNext = next.get(j);

                if (kInfoNext.getParentCode().equals(kInfoPer.getCode())) {
                    per.get(i).setHasChild(true);
                    break;
                }
            }
        }
    }

    /**
     * Without a network connection only a toast is shown. No request is sent and no refresh runs,
     * so the lists stay empty. Otherwise one GET request fetches all knowledge points for the
     * subject and phase.
     */
    public void getList() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            showLoadingDialog();
            RequestParams params = new RequestParams();

            params.put("subject", subjectCode);
            params.put("phase", phaseCode);

            app.getClient().get(this, UrlConfig.GET_KNOWLEDGE, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // On failure only the dialog closes. The master and visible lists keep
                            // whatever they held before.
                            hideLoadingDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            // The master lists are cleared before parsing. A response that fails
                            // to parse, or carries a non-zero code, therefore leaves them empty
                            // while refreshKnowledge still runs.
                            listKnowledgeInfoAll0.clear();
                            listKnowledgeInfoAll1.clear();
                            listKnowledgeInfoAll2.clear();
                            listKnowledgeInfoAll3.clear();

                            try {
                                Gson gson = new Gson();
                                KnowledgeListModel result = gson.fromJson(responseString,
                                        new TypeToken<KnowledgeListModel>() {
                                        }.getType());
                                // Only code 0 loads data. Any other code leaves the lists empty.
                                if (result.getCode() == 0) {
                                    KnowledgeInfo knowledgeInfo;
                                    // 先分成四个层级
                                    List<KnowledgeInfo> knowledgeInfos = result
                                            .getData().getData();

                                    // The level arrives as a string. Items whose level is not "1"
                                    // to "4" go into the map but into no list, so they never
                                    // appear.
                                    for (int m = 0; m < knowledgeInfos.size(); m++) {
                                        knowledgeInfo = knowledgeInfos.get(m);
                                        map.put(knowledgeInfo.getCode(), knowledgeInfo);
                                        if (knowledgeInfo.getLevel().equals("1")) {
                                            listKnowledgeInfoAll0
                                                    .add(knowledgeInfo);
                                        } else if (knowledgeInfo.getLevel()
                                                .equals("2")) {
                                            listKnowledgeInfoAll1
                                                    .add(knowledgeInfo);
                                        } else if (knowledgeInfo.getLevel()
                                                .equals("3")) {
                                            listKnowledgeInfoAll2
                                                    .add(knowledgeInfo);
                                        } else if (knowledgeInfo.getLevel()
                                                .equals("4")) {
                                            listKnowledgeInfoAll3
                                                    .add(knowledgeInfo);
                                        }
                                    }
                                    // Child flags are set pair by pair: level 0 against 1, 1
                                    // against 2, and 2 against 3. Level-3 items are not marked by
                                    // these calls.
                                    childAssess(listKnowledgeInfoAll0,
                                            listKnowledgeInfoAll1);
                                    childAssess(listKnowledgeInfoAll1,
                                            listKnowledgeInfoAll2);
                                    childAssess(listKnowledgeInfoAll2,
                                            listKnowledgeInfoAll3);
                                }

                            } catch (Exception e) {

                            }
                            // Runs after every successful response, so restored positions are
                            // applied to the lists that were just built.
                            refreshKnowledge();
                            hideLoadingDialog();
                        }
                    });
        }
    }
}
