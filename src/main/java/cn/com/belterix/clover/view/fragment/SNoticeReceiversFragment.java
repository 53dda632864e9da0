/*
 * Screen for choosing who receives a notice: roles (teacher, parent, student) and grades whose
 * classes appear as children in an expandable list. Master boxes (all roles, all grades,
 * everything) cascade down to items, and checkAllStatus recomputes them upward after each change,
 * sharing the TagItem objects in gradeList with the adapter. Checkbox states are saved to
 * SettingManager in onStop and restored in onResume. A loading window stays up until loadComplete
 * is called, and the confirm button hands a role list and a display label to the registered
 * listener before popping the back stack.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.SNoticeReceiverAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;

import java.util.List;

public class SNoticeReceiversFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

    @Bind(R.id.listview)
    ExpandableListView lvContent;

    @Bind(R.id.notifacation_receiver_checkbox_teacher)
    CheckBox teacherBox;

    @Bind(R.id.notifacation_receiver_checkbox_parent)
    CheckBox parentBox;

    @Bind(R.id.notifacation_receiver_checkbox_student)
    CheckBox studentBox;

    @Bind(R.id.all_receiver_checkbox)
    CheckBox allBox;

    // 所有角色选
    @Bind(R.id.all_receiver_role_checkbox)
    CheckBox roleBox;

    /**
     * Checked by checkAllStatus only when every grade is either selected or disabled.
     */
    @Bind(R.id.all_receiver_grade_checkbox)
    CheckBox receiverBox;
    
    @Bind(R.id.ll_choose_all)
    LinearLayout llChooseAll;

    @Bind(R.id.header_back)
    View back;

    @Bind(R.id.header_title)
    TextView titleTv;

    @Bind(R.id.header_operate)
    TextView operateTv;

    /**
     * Must be set through setGradeList before onCreateView, because the adapter is built around
     * this same list and both edit its items in place; onDestroy sets it to null.
     */
    private List<TagItem> gradeList;

    private onSelectedListener selectedListener;

    /**
     * These three flags mirror the role checkboxes and are what the confirm button reads to build
     * the role strings.
     */
    private boolean hasTeacher = false;

    private boolean hasParent = false;

    private boolean hasStudent = false;

    private SNoticeReceiverAdapter adapter;

    private SettingManager setting;

    private View root;

    private LoadingWindow loading;

    /**
     * Lets loadComplete arrive before the view exists: initLoading then skips showing the loading
     * window.
     */
    private boolean loadComplete = false;

    public void setGradeList(List<TagItem> gradeList) {
        this.gradeList = gradeList;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = AppContext.getInstance().getSettingManager();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.s_notice_receivers, null);
        adapter = new SNoticeReceiverAdapter(gradeList, getActivity());
        adapter.setOperation(operation);
        // Null removes the default expand/collapse arrow from the groups.
        lvContent.setGroupIndicator(null);
        lvContent.setAdapter(adapter);
        lvContent.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                operation.onChildSelect(groupPosition, childPosition);
                // Returning true marks the child click as consumed.
                return true;
            }
        });
        llChooseAll.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Routing through performClick toggles allBox and then runs the same onClick path
        		// as tapping the box itself.
        		allBox.performClick();
        	}
        });
        initHeader();
        initCheckedListener();
        initLoading();
        
        return root;
    }
    

    /**
     * Starts every box unchecked and sends all their clicks to this fragment's onClick; onResume
     * later overwrites the states with the saved ones.
     */
    private void initCheckedListener () {
        teacherBox.setChecked(false);
        teacherBox.setOnClickListener(this);
        parentBox.setChecked(false);
        parentBox.setOnClickListener(this);
        studentBox.setChecked(false);
        studentBox.setOnClickListener(this);
        allBox.setChecked(false);
        allBox.setOnClickListener(this);
        roleBox.setChecked(false);
        roleBox.setOnClickListener(this);
        receiverBox.setChecked(false);
        receiverBox.setOnClickListener(this);
    }
    
    /**
     * Always records completion; when the view already exists it also closes the loading window
     * and either refreshes the list or, with no grades, leaves the screen.
     */
    public void loadComplete () {
        loadComplete = true;
        if(root != null) {
            if(loading != null) {
                loading.dismiss();
            }
            if(adapter != null && gradeList.size() > 0) {
                adapter.notifyDataSetChanged();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
    
    private void initLoading() {
        // Anchored to the activity's decor view so it covers the whole window.
        loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
        if(!loadComplete) {
            loading.show();
        }
    }
    
    private void initHeader() {
        titleTv.setText(R.string.view_tweet_publish_receiver_select);
        operateTv.setVisibility(View.VISIBLE);
        operateTv.setText(R.string.tv_ok);
        operateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no grades there is nothing to choose, so confirming just closes the screen.
                if(gradeList.size() == 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    // At least one role must be on before grades are checked.
                    if (!hasParent && !hasStudent && !hasTeacher) {
                        FoxToast.showWarning(getActivity(), R.string.view_publish_no_roles, Toast.LENGTH_LONG);
                    } else {
                        boolean isSeleted = false;
                        // A grade counts if it is selected as a whole or if any one of its classes
                        // is checked; the label lets the inner loop stop both loops at the first
                        // hit.
                        gradeLoop: for (int i = 0; i < gradeList.size(); i++) {
                            if (gradeList.get(i).isSelected()) {
                                isSeleted = true;
                                break;
                            } else if(gradeList.get(i).getClazzs() != null){
                                for (ClassNoticeReceiver receiver : gradeList.get(i).getClazzs()) {
                                    if (receiver.isChecked()) {
                                        isSeleted = true;
                                        break gradeLoop;
                                    }
                                }
                            }
                        }
                        if (!isSeleted) {
                            FoxToast.showWarning(getActivity(), R.string.select_grade, 100);
                            return;
                        }
                        // Example: teacher and student on gives roles "teacher,student" and
                        // receiver "(" + teacher text + "、" + student text + ")". The trailing
                        // separator of each is removed by deleteCharAt, which relies on the check
                        // above guaranteeing at least one role was appended.
                        StringBuffer roles = new StringBuffer();
                        StringBuffer receiver = new StringBuffer();
                        receiver.append("(");
                        if (hasTeacher) {
                            receiver.append(getString(R.string.role_teacher)+"、");
                            roles.append("teacher,");
                        }
                        if(hasParent) {
                            receiver.append(getString(R.string.role_parent)+"、");
                            roles.append("parent,");
                        }
                        if(hasStudent) {
                            receiver.append(getString(R.string.role_student)+"、");
                            roles.append("student,");
                        }
                        receiver.deleteCharAt(receiver.length() - 1);
                        roles.deleteCharAt(roles.length() - 1);
                        receiver.append(")");
                        if(selectedListener != null) {
                            // The role buffer itself is passed rather than a String; isAllChecked
                            // reports the master box at confirm time.
                            selectedListener.onFinishSelected(roles, receiver.toString(),allBox.isChecked());
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
             
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
    
    /**
     * Affects only the group at index 0. Disabling also deselects it. Enabling reselects it only
     * when the all-grades or all box is checked. Its classes are left unchanged either way.
     */
    private void setItemEnabled(boolean enabled) {
        if(adapter.getGroupCount() == 0) {
        	return;
        }
        TagItem tagItem = (TagItem) adapter.getGroup(0);
        if(tagItem != null) {
            tagItem.setEnabled(enabled);
            if(!enabled) {
                tagItem.setSelected(false);
            } else if(enabled && (receiverBox.isChecked() || allBox.isChecked())){
                tagItem.setSelected(true);
            }
            adapter.notifyDataSetChanged();
        }
    }
    public void setOnSelectedListener(onSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Callback that receives the confirmed roles, the bracketed label and the state of the all
     * box.
     */
    public interface onSelectedListener {
        public void onFinishSelected(StringBuffer roles, String receiver,boolean isAllChecked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener and the list so they are not kept alive past the fragment.
        selectedListener = null;
        gradeList = null;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes gradeList directly. A disabled item whose id is "certified_teachers"
        // only shows a warning and is not toggled.
        TagItem tagItem = gradeList.get(position);
        if(!tagItem.isEnabled() && "certified_teachers".equals(tagItem.getId())) {
        	FoxToast.showWarning(getActivity(), R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
        	return;
        }
        if(tagItem.isSelected()) {
            tagItem.setSelected(false);
        } else {
            tagItem.setSelected(true);
        }
        checkAllStatus();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each checkbox state is stored under its own resource id turned into a string; onResume
        // reads the same keys.
        setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_teacher), teacherBox.isChecked());
        setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_parent), parentBox.isChecked());
        setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_student), studentBox.isChecked());
        setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allBox.isChecked());
        setting.putConfig(String.valueOf(R.id.all_receiver_role_checkbox), roleBox.isChecked());
        setting.putConfig(String.valueOf(R.id.all_receiver_grade_checkbox), receiverBox.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked does not fire the click listeners, so restoring states here runs none of the
        // cascades in onClick. Group 0 is passed to setItemEnabled only when the teacher value is
        // true; a false value leaves its enabled flag as it is.
        hasTeacher = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_teacher));
        teacherBox.setChecked(hasTeacher);
        if(hasTeacher) {
        	setItemEnabled(hasTeacher);
        }
        hasParent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_parent));
        parentBox.setChecked(hasParent);
        hasStudent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_student));
        studentBox.setChecked(hasStudent);
        allBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
        roleBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_role_checkbox)));
        receiverBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_grade_checkbox)));
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so each isChecked call below
        // already sees the new state.
        switch (v.getId()) {
   
        case R.id.all_receiver_checkbox:
            checkRoleCheckBox(allBox.isChecked());
            checkGradeCheckBox(allBox.isChecked());
            break;
        case R.id.all_receiver_role_checkbox:
            checkRoleCheckBox(roleBox.isChecked());
            break;
        case R.id.notifacation_receiver_checkbox_teacher:
            hasTeacher = teacherBox.isChecked();
            setItemEnabled(hasTeacher);
            break;
        case R.id.notifacation_receiver_checkbox_parent:
            hasParent = parentBox.isChecked();
            break;
        case R.id.notifacation_receiver_checkbox_student:
            hasStudent = studentBox.isChecked();
            break;
        case R.id.all_receiver_grade_checkbox:
            checkGradeCheckBox(receiverBox.isChecked());   
            break;
        default:
            break;
        }
        // Runs after every branch so the master boxes match whatever changed.
        checkAllStatus();
    }
    
    /**
     * Sets all three role boxes and their flags at once, and enables or disables group 0 to match
     * the teacher role.
     */
    private void checkRoleCheckBox (boolean isCheck) {
        roleBox.setChecked(isCheck);
        teacherBox.setChecked(isCheck);
        parentBox.setChecked(isCheck);
        studentBox.setChecked(isCheck);
        hasStudent = isCheck;
        hasParent = isCheck;
        hasTeacher = isCheck;
        setItemEnabled(isCheck);
    }
    
    /**
     * Checking selects every enabled grade with all its classes. Unchecking clears every grade,
     * disabled ones included.
     */
    private void checkGradeCheckBox (boolean isCheck) {
        receiverBox.setChecked(isCheck);
        if(adapter != null && !CollectionUtils.isEmpty(gradeList)) {
            for(TagItem item : gradeList) {
                if(item.isEnabled() && isCheck) {
                    item.setSelected(true);
                    setChildCheck(item.getClazzs(), true);
                } else{
                    item.setSelected(false);
                    setChildCheck(item.getClazzs(), false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Derives the master boxes from the items. Example: three grades, one disabled and two
     * selected gives 2 + 1 = 3, equal to the size, so the grade box is checked. enableCount
     * actually counts disabled grades. An empty list leaves the grade box unchanged. The role box
     * then needs all three roles, and the all box needs both the grade box and the role box.
     */
    private void checkAllStatus () {
        if(adapter != null) {
            List<TagItem> list = adapter.getGroupList();
            if(!CollectionUtils.isEmpty(list)) {
                int checkCount = 0;
                int enableCount = 0;
                for(TagItem item : list) {
                    if(item.isEnabled() && item.isSelected()) {
                        checkCount++;
                    } else if(!item.isEnabled()) {
                        enableCount++;
                    }
                }
                if(checkCount+enableCount == list.size()) {
                    receiverBox.setChecked(true);
                } else {
                    receiverBox.setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
        if(teacherBox.isChecked() && parentBox.isChecked() &&
                 studentBox.isChecked()) {
            roleBox.setChecked(true);
        } else {
            roleBox.setChecked(false);
        }
        if(receiverBox.isChecked() && roleBox.isChecked()) {
            allBox.setChecked(true);
        } else {
            allBox.setChecked(false);
        }
    }
    
    private void setChildCheck(List<ClassNoticeReceiver> list, boolean check) {
        if(list != null) {
            for(ClassNoticeReceiver receiver : list) {
                receiver.setChecked(check);
            }
        }
    }
    
    /**
     * Handed to the adapter in onCreateView; child clicks on the list also come here.
     */
    private SNoticeReceiverAdapter.SNoticeReceiverOperation operation = new SNoticeReceiverAdapter.SNoticeReceiverOperation() {
        @Override
        public void onGroupSelect(int groupIndex) {
            // Toggling a grade applies the same state to all of its classes.
            TagItem groupItem = gradeList.get(groupIndex);
            if(groupItem != null) {
                if(groupItem.isSelected()) {
                    groupItem.setSelected(false);
                    setChildCheck(groupItem.getClazzs(), false);
                } else {
                    groupItem.setSelected(true);
                    setChildCheck(groupItem.getClazzs(), true);
                }
                checkAllStatus();
            }
        }
        @Override
        public void onChildSelect(int groupIndex, int childIndex) {
            TagItem groupItem = gradeList.get(groupIndex);
            if(groupItem != null) {
                // Indexes the class list directly, so a group reached here must have a non-null
                // class list.
                ClassNoticeReceiver receiver = groupItem.getClazzs().get(childIndex);
                if(receiver != null) {
                    if(receiver.isChecked()) {
                        receiver.setChecked(false);
                        // Unchecking any class makes the whole grade no longer selected.
                        if(groupItem.isSelected()) {
                            groupItem.setSelected(false);
                        }
                    } else {
                        receiver.setChecked(true);
                        // Example: three classes with two already checked; checking the third
                        // makes the count 3, equal to the size, so the grade becomes selected.
                        int checkCount=0;
                        for(ClassNoticeReceiver info : groupItem.getClazzs()) {
                            if(info.isChecked()) {
                                checkCount++;
                            }
                        }
                        if(checkCount == groupItem.getClazzs().size()) {
                            groupItem.setSelected(true);
                        }
                    }
                    checkAllStatus();
                }
            }
        }
    };

}
