/*
 * Shows one class of the host user at a time: a header with name, head teacher and head count, and
 * a pager with picture, file and record fragments. onCreate reads the intent extras and calls
 * loadClasses, whose async callback fills classModels, picks classIndex and xjClassId, then calls
 * initPager. The slide buttons move classIndex, and refreshView pushes the new class's keys into
 * the existing fragments. The plus menu and the search button open other screens for the selected
 * class. getClassName turns an xjClassId into the id the record fragment is keyed by.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.view.ClassFileVideo;
import cn.com.belterix.clover.view.ClassPictureCreate;
import cn.com.belterix.clover.view.ClassPicturesFragement;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.NoScrollViewPager;

import com.iflytek.eclass.fragments.ClassFileFragment;
import com.iflytek.eclass.fragments.ClassrRecordFragment;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.widget.ViewPagerIndicatorForClassCenter;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.List;

public class ClassCenterView extends InsideActivity implements
		View.OnClickListener {

	@Bind(R.id.back)
	ImageView back;
	@Bind(R.id.tv_back)
	TextView tvBack;
	@Bind(R.id.title)
	TextView title;
	@Bind(R.id.plus)
	ImageView plusAction;
	@Bind(R.id.search)
	ImageView searchAction;
	@Bind(R.id.btnLeftSlide)
	ImageView btnLeftSlide;
	@Bind(R.id.btnRightSlide)
	ImageView btnRightSlide;
	@Bind(R.id.class_name)
	TextView classNameTv;
	@Bind(R.id.directorName)
	TextView directorNameTv;
	@Bind(R.id.person_num)
	TextView personCountTv;
	@Bind(R.id.id_stickynavlayout_indicator)
	ViewPagerIndicatorForClassCenter pagerIndicator;
	@Bind(R.id.id_stickynavlayout_viewpager)
	NoScrollViewPager viewPager;

	/**
	 * Created once in initPager and then refreshed in place. They stay null until a load with at
	 * least one class succeeds; the slide buttons that reach refreshView only get listeners in
	 * that same callback.
	 */
	ClassFileFragment fileFragment;
	ClassPicturesFragement classPicturesFragement;
	ClassrRecordFragment recordFragment;
	/**
	 * Pager contents in tab order: pictures at 0, files at 1, records at 2. The adapter reads this
	 * list directly.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private boolean isRecordTab = false;
	private LoadingWindow mLoading;
	private AppContext appContext = AppContext.getInstance();

	private List<ClassModel> classModels = new ArrayList<>();
	/**
	 * classIndex is the position in classModels of the class on screen and starts at 0. defPage is
	 * the tab opened first.
	 */
	private int curPosition = 0, classIndex, isFromRecentMsg, defPage;
	/**
	 * The selected class's xjClassId, used as the picture fragment's key and as input to
	 * getClassName.
	 */
	private String xjClassId;
	RTListWindow operWindow;

	/**
	 * Class requested by the intent; 0 means none, and the first loaded class is shown.
	 */
	private long classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintColor = appContext.getResources().getColor(R.color.theme_color);
		setContentView(R.layout.class_center);
		Intent intent = getIntent();
		isFromRecentMsg = intent.getIntExtra("isFromRecentMsg", 0);
		classid = intent.getLongExtra("classid", 0);
		defPage = intent.getIntExtra("defPage", 0);

		// Search goes through this activity's onClick switch; the other buttons use inline
		// listeners.
		searchAction.setOnClickListener(this);
		plusAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOperWindow();
			}
		});

		title.setText("班级空间");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The pager is only built once this async load succeeds, so no tabs exist while it runs.
		loadClasses();
	}

	/**
	 * The menu is built on first open and cached in operWindow. Its entries therefore reflect the
	 * role checks made at that moment.
	 */
	private void showOperWindow() {
		if (operWindow == null) {
			List<OperItem> datas = new ArrayList<OperItem>();
			// Teachers get upload-picture and upload-video entries. Users passing OperAuthorVerify
			// also get create-album, so the list has 0 to 3 entries.
			if (appContext.getHost().isTeacher()) {
				OperItem updatePicture = new OperItem(
						R.string.upload_picture,
						R.drawable.ic_upload_pic);
				datas.add(updatePicture);
				OperItem updateVideo = new OperItem(
						R.string.upload_video,
						R.drawable.ic_upload_video);
				datas.add(updateVideo);
			}
			if (appContext.OperAuthorVerify()) {
				OperItem createAlbum = new OperItem(
						R.string.album_creates, R.drawable.ic_create_album);
				datas.add(createAlbum);
			}

			operWindow = new RTListWindow(this);
			operWindow.setList(datas);
			operWindow
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							operWindow.dismiss();
							// Dispatch is by position, not by entry. A non-teacher with album
							// rights sees only create-album at position 0, which the else branch
							// of case 0 handles by opening ClassPictureCreate.
							switch (position) {
							case 0:
								if (appContext.getHost().isTeacher()) {
									// Nothing opens if classes have not loaded or classIndex is
									// out of range.
									if (classIndex >= 0
											&& classIndex < classModels.size()) {
										Intent intent = new Intent(ClassCenterView.this, JXTPublishPicture.class);
										intent.putExtra(
												"key_class_id",
												String.valueOf(classModels.get(
														classIndex).getId()));
										intent.putExtra(
												"KEY_UPLOAD_CLASS_PIC_TYPE_TEACHER_FILE",
												true);
										startActivity(intent);
									}

								} else {
									Intent intent = new Intent();
									intent.setClass(ClassCenterView.this,
											ClassPictureCreate.class);
									startActivity(intent);
								}
								break;
							case 1:
								Intent intent = new Intent();
								intent.setClass(ClassCenterView.this,
										ClassFileVideo.class);
								// Without a loaded class, ClassFileVideo starts without a
								// key_class_id extra.
								if (classIndex < classModels.size()) {
									intent.putExtra("key_class_id", String.valueOf(classModels.get(classIndex).getId()));
								}
								startActivity(intent); // 将Intent传递给Activity

								break;
							// Position 2 exists only for a teacher who also passes
							// OperAuthorVerify.
							case 2:
								Intent intent1 = new Intent();
								intent1.setClass(ClassCenterView.this,
										ClassPictureCreate.class);
								startActivity(intent1); // 将Intent传递给Activity
								break;
							}
						}
					});
		}
		operWindow.show(plusAction);
	}

	private void loadClasses() {
		// The loading window is created once and reused by later calls.
		if (mLoading == null) {
			mLoading = new LoadingWindow(this,
					getWindow().getDecorView());
		}
		mLoading.show();
		FindClassesTask findClassesTask = new FindClassesTask(this);
		findClassesTask
				.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
					@Override
					public void onSucess(List<ClassModel> result) {
						// Results that arrive once getStatus() reports 6 or more are dropped
						// without touching any view; the loading window is not dismissed in that
						// case.
						if (getStatus() >= 6) {
							return;
						}
						mLoading.dismiss();

						// Appends to classModels, which is still empty here because loadClasses is
						// only called from onCreate.
						classModels.addAll(result);
						int size = result.size();
						// With no classes the callback returns before initPager, so the pager and
						// fragments stay unset.
						if (size == 0) {
							btnRightSlide.setVisibility(View.GONE);
							btnLeftSlide.setVisibility(View.GONE);
							return;
						} else if (size == 1) {
							btnLeftSlide.setVisibility(View.GONE);
							btnRightSlide.setVisibility(View.GONE);
							btnRightSlide.setOnClickListener(ClassCenterView.this);
						} else {
							btnLeftSlide.setOnClickListener(ClassCenterView.this);
							btnRightSlide.setOnClickListener(ClassCenterView.this);
						}
						// No class requested: the first class is shown and classIndex stays 0.
						if (classid == 0) {
							ClassModel cm = classModels.get(0);
							xjClassId = cm.getXjClassId();
							initPager(result.get(0).getId());
							classNameTv.setText(cm.getLevel() + cm.getName());
							directorNameTv
									.setText(TextUtils.isEmpty(cm.getDirector()) ? "班主任：无"
											: "班主任：" + cm.getDirector());
							personCountTv.setText("人数：" + cm.getMemberCount());
						} else {
							// Defaults to the first class; the loop overwrites it when an id
							// equals classid. If nothing matches, the header keeps its layout
							// text, but initPager still receives the requested classid.
							xjClassId = classModels.get(0).getXjClassId();
							for (int i = 0; i < classModels.size(); i++) {
								if (classModels.get(i).getId() == classid) {
									ClassModel cm = classModels.get(i);
									xjClassId = cm.getXjClassId();
									classIndex = i;
									classNameTv.setText(cm.getLevel()
											+ cm.getName());
									directorNameTv
											.setText(TextUtils.isEmpty(cm
													.getDirector()) ? "班主任：无"
													: "班主任："
															+ cm.getDirector());
									personCountTv.setText("人数："
											+ cm.getMemberCount());
									btnLeftSlide.setVisibility(View.GONE);
									btnRightSlide.setVisibility(View.GONE);
								}
							}
							// initPager reads xjClassId, so it must run after xjClassId is chosen
							// above.
							initPager(classid);
						}
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						mLoading.dismiss();
						FoxToast.showWarning(ClassCenterView.this,
								exception.getMessage(), Toast.LENGTH_SHORT);
					}
				});
		// Query arguments: the host user's id and an empty second value.
		findClassesTask.asynExecute(new String[] { appContext.getHost().getId(), "" });
	}

	private void refreshView() {
		// An out-of-range index leaves the header and fragments unchanged.
		if (classIndex >= 0 && classIndex < classModels.size()) {
			ClassModel cm = classModels.get(classIndex);
			classNameTv.setText(cm.getLevel() + cm.getName());
			directorNameTv.setText(TextUtils.isEmpty(cm.getDirector()) ? "班主任：无"
					: "班主任：" + cm.getDirector());
			personCountTv.setText("人数：" + cm.getMemberCount());

			// Each fragment takes a different key: the file fragment the numeric id, pictures the
			// xjClassId, and records the id from getClassName. xjClassId is updated here, so
			// search and later lookups follow the new class.
			String classId = String.valueOf(cm.getId());
			fileFragment.startRefresh(classId);
			xjClassId = cm.getXjClassId();
			classPicturesFragement.startRefresh(xjClassId);
			recordFragment.startRefresh(getClassName(xjClassId));
		}
	}

	// 将xjClassId转换为当前id
	private String getClassName(String xjClassId) {
		// The last model with a matching xjClassId supplies the name; className stays null if none
		// matches.
		String className = null;
		for (ClassModel classModel : classModels) {
			if (xjClassId.equals(classModel.getXjClassId())) {
				className = classModel.getName();
			}
		}
		String classId;
		// The first app class entry with that name gives the result, else an empty string.
		// Example: xjClassId "x" matches a model named "A", so the first UserClazzModel named "A"
		// returns its getClassId().
		List<UserClazzModel> cList = appContext.getClassList();
		for (int i = 0; i < cList.size(); i++) {
			if (className.equals(cList.get(i).getClassName())) {
				classId = cList.get(i).getClassId();
				return classId;
			}
		}
		classId = "";
		return classId;
	}

	private void initPager(long classId) {

		// This same Bundle object is later handed to the record fragment, which therefore also
		// carries key_class_id.
		Bundle args = new Bundle();
		args.putString("key_class_id", String.valueOf(classId));
		fileFragment = new ClassFileFragment();
		fileFragment.setArguments(args);

		Bundle args2 = new Bundle();
		args2.putString("key_class_id", xjClassId);
		classPicturesFragement = new ClassPicturesFragement();
		classPicturesFragement.setArguments(args2);

		// Add order sets the tab positions and must match the title order given to the indicator
		// below.
		fragmentList.add(classPicturesFragement);
		fragmentList.add(fileFragment);

		recordFragment = new ClassrRecordFragment();
		args.putString("key_class_name",
				getClassName(String.valueOf(xjClassId)));
		recordFragment.setArguments(args);
		fragmentList.add(recordFragment);
		// getItem and getCount read fragmentList, so the list must be complete before the adapter
		// is set.
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		};

		pagerIndicator
				.setTitles(new int[] { R.string.view_title_class_picture,
						R.string.classfile_share, R.string.class_record });
		pagerIndicator.setOnPageTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each title view's tag holds its page index, which is cast back to int here.
				viewPager.setCurrentItem((int) v.getTag());
			}
		});

		viewPager.setNoScroll(false);
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Keeps the indicator in step with the drag offset between pages.
						pagerIndicator.scroll(position, positionOffset);
						pagerIndicator.updateTextColor(position);
					}

					@Override
					public void onPageSelected(int position) {

						pagerIndicator.updateTextColor(position);
						// isRecordTab is true only while the record tab is selected; the search button
						// uses it to choose record search over file search.
						isRecordTab = false;
						curPosition = position;
						// search
						if (position == 1 || position == 2) {
							searchAction.setVisibility(View.VISIBLE);
						} else {
							searchAction.setVisibility(View.GONE);
						}

						// setNoScroll gets true only on the record tab.
						viewPager.setNoScroll(position == 2 ? true : false);
						// The record fragment is refreshed on every selection of its tab, keyed
						// through getClassName.
						if (position == 2 && classIndex >= 0
								&& classIndex < classModels.size()) {
							ClassModel cm = classModels.get(classIndex);
							recordFragment.startRefresh(getClassName(cm
									.getXjClassId()));
							isRecordTab = true;
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		// Opens the tab requested by the intent; 0 by default.
		viewPager.setCurrentItem(defPage);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Search pushes a new fragment in searchable mode onto the stack instead of changing tabs.
		// isRecordTab picks record search over file search.
		case R.id.search:
			if (!isRecordTab) {
				ClassFileFragment fragment = new ClassFileFragment();
				Bundle args = new Bundle();
				args.putString("key_class_id", String
						.valueOf(classModels.get(classIndex).getId()));
				args.putBoolean("searchAble", true);
				fragment.setArguments(args);
				UIhelper.addFragmentToStack(this, fragment);
			} else {
				ClassrRecordFragment recordFragmentNew = new ClassrRecordFragment();
				Bundle args = new Bundle();
				args.putString("key_class_name",
						getClassName(String.valueOf(xjClassId)));
				args.putBoolean("searchAble", true);
				recordFragmentNew.setArguments(args);
				UIhelper.addFragmentToStack(this, recordFragmentNew);
			}
			break;
		// Decrement first, then refresh. The left button hides at the first class, and the right
		// one shows whenever this is not the last. Example: with 3 classes, going from 1 to 0
		// hides left and shows right.
		case R.id.btnLeftSlide:
			classIndex--;
			refreshView();
			if (classIndex == 0) {
				btnLeftSlide.setVisibility(View.GONE);
			}
			if (classIndex < classModels.size() - 1) {
				btnRightSlide.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnRightSlide:
			// Buttons are updated before the refresh. Example: with 3 classes, going from 1 to 2
			// shows left, and because 2 equals size minus 1, right is hidden.
			classIndex++;
			if (classIndex > 0) {
				btnLeftSlide.setVisibility(View.VISIBLE);
			}
			if (classIndex == classModels.size() - 1) {
				btnRightSlide.setVisibility(View.GONE);
			}
			refreshView();
			break;
		default:
			break;
		}
	}

}
