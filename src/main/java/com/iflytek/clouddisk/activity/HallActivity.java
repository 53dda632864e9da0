/*
 * Runs the cloud disk hall screen, which has a header bar, a search view, a capacity and resource
 * panel, and a container holding either a card fragment or a files fragment. onCreate builds the
 * title bar, fills the panel with 0GB used of 10.0GB, then adds the card fragment. btn_change
 * flips showCardView, and showOrHideFragment then shows one fragment and hides the other, reusing
 * any fragment it finds by tag. While the files fragment is visible, the header's back button goes
 * to its goBack, and the back label follows its folder level through a ReturnController. The
 * search icon swaps the header for the search view, the back key swaps it back, and submitting a
 * query opens SearchActivity.
 */
package com.iflytek.clouddisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.clouddisk.fragment.CloudDiskCardFragment;
import com.iflytek.clouddisk.fragment.CloudDiskFilesFragment;
import com.iflytek.clouddisk.listener.ReturnController;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.dialogs.LoadingDialog;

/**
 * 允许用户切换卡片视图和文件视图
 */
public class HallActivity extends InsideActivity {

    /**
     * These tags are the keys showOrHideFragment passes to findFragmentByTag, so a fragment the
     * FragmentManager already holds is reused rather than added a second time.
     */
    private final String TAG_FRAGMENT_CARD = "TAG_FRAGMENT_CARD";
    private final String TAG_FRAGMENT_FILE = "TAG_FRAGMENT_FILE";

    /**
     * These fields are assigned by HallActivity$$ViewBinder.bind and cleared by its unbind. They
     * are package-private because that binder writes them directly.
     */
    @Bind(R.id.tv_volume)
    TextView       tv_volume;
    @Bind(R.id.tv_resource)
    TextView       tv_resource;
    @Bind(R.id.btn_change)
    Button         btn_change;
    @Bind(R.id.searchView)
    FleafSearchView searchView;

    private CloudDiskCardFragment  cardFragment;
    private CloudDiskFilesFragment filesFragment;

    /**
     * True shows the card fragment and false shows the files fragment. Each press of btn_change
     * flips it before showOrHideFragment applies it.
     */
    private boolean showCardView = true;
    private LoadingDialog mLoadingDialog;
    private HeaderView    headerView;
    private TextView      tv_back;

    /**
     * Passes the current dialog to cancelDialog before overwriting the reference, so a dialog
     * still on screen is not lost when a new one replaces it.
     */
    private void showLoadingDialog() {
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, "加载中");
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void hideLoadingDialog(){
        if(mLoadingDialog!=null){
            DialogUtil.cancelDialog(mLoadingDialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before anything else because the title bar, panel and fragments all
        // reach its views. initFragments runs last because it calls handleReturnState, which uses
        // the tv_back label that initTitleBar fetches.
        setContentView(R.layout.activity_hall);

        initTitleBar(savedInstanceState);
        initPanel();
        initFragments();
    }

    private void initTitleBar(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        // Kept so handleReturnState can switch this label as the files fragment's folder depth
        // changes.
        tv_back = headerView.getTvBack();

        headerView.setTitle(R.string.personal_clouddisk);

        // Returning true tells HeaderView the press was handled. While the files fragment is
        // visible, its goBack decides that result; otherwise false is returned.
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                boolean handle = filesFragment != null && filesFragment.isVisible();
                return handle ? filesFragment.goBack() : false;
            }
        });
        headerView.getRivPlus().setVisibility(View.VISIBLE);
        headerView.getRivPlus().setImageResource(R.drawable.ic_search);
        headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search view takes the header's place; onKeyDown reverses this on the back
                // key.
                headerView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.getEditFocus();
            }
        });

        searchView.setHintText(R.string.cloud_weike_search_tips);

        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query opens a new SearchActivity; typing alone starts nothing.
                goSearch(query);
                return false;
            }

              @Override
              public boolean onQueryTextChange(String newText) {
                  return false;
              }
          });

        btn_change.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Flipping the flag before the call makes each press
                                              // show the other fragment.
                                              showCardView = !showCardView;
                                              showOrHideFragment();
                                          }
                                      }

        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle =false;
        // The back key only closes the search view while it is showing. Any other key, and back
        // while search is hidden, goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && searchView.getVisibility() == View.VISIBLE ){
            headerView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            handle = true;
        }else{
            handle = super.onKeyDown(keyCode,event);
        }
        return handle;
    }

    private void goSearch(String searchName) {
        Intent intent = new Intent(this, SearchActivity.class);
        // The query travels under the extra key searchName.
        intent.putExtra("searchName", searchName);
        startActivity(intent);
    }

    private void initPanel() {
        // Starts the panel at 0GB used of 10.0GB with zero resources. The public setter can
        // replace these values later.
        setCapacityAndAchieveResource("0GB", "10.0GB", 0);
    }

    /**
     * Formats the capacity text and colours the first occurrence of use orange, then formats and
     * colours the resource count the same way. For example, if the format renders as 'Used 2GB of
     * 10.0GB', indexOf('2GB') is 5 and the span covers 5 to 8.
     */
    public void setCapacityAndAchieveResource(String use, String total, int resource) {
        String volume = String.format(getResources().getString(R.string.cloud_disk_capacity), use, total);
        int[] colorIndex = {volume.indexOf(use), volume.indexOf(total)};
        SpannableStringBuilder spc = new SpannableStringBuilder(volume);
        // Only the used amount is coloured; total keeps the text view's own colour. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the span also takes the colour.
        spc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clouddisk_vloume_orange)), colorIndex[0], colorIndex[0] + use.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_volume.setText(spc);

        String output_resource = String.format(getResources().getString(R.string.cloud_disk_my_output_resource), resource);
        // carret is the first place the number's digits appear in the formatted text. For example,
        // resource 12 in 'Resources: 12' gives carret 11 and a span from 11 to 13.
        int carret = output_resource.indexOf(String.valueOf(resource));
        SpannableStringBuilder spc_resource = new SpannableStringBuilder(output_resource);
        spc_resource.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clouddisk_vloume_orange)), carret, carret + String.valueOf(resource).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_resource.setText(spc_resource);

    }

    /**
     * Both branches show the label. At the top level it reads widget_apps, and inside folders it
     * reads back.
     */
    private void handleReturnState(boolean isTopLevel) {
        if (isTopLevel) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setText(R.string.widget_apps);
        } else {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setText(R.string.back);
        }
    }

    private void initFragments() {
        // Adds only the card fragment, since showCardView starts true. executePendingTransactions
        // applies the add at once, so showOrHideFragment finds it by tag instead of creating
        // another.
        cardFragment = new CloudDiskCardFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, cardFragment, TAG_FRAGMENT_CARD);
        transaction.commit();
        fm.executePendingTransactions();
        showOrHideFragment();
    }

    /**
     * Builds one transaction that shows or adds the chosen fragment and hides the other, and
     * updates the back label before committing. commitAllowingStateLoss keeps the commit from
     * throwing if the activity state was already saved.
     */
    private void showOrHideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (showCardView) {
            //显示
            cardFragment = (CloudDiskCardFragment) fm.findFragmentByTag(TAG_FRAGMENT_CARD);
            if (cardFragment == null) {
                cardFragment = new CloudDiskCardFragment();
            }
            // isAdded chooses between show and add, so a fragment already in the container is
            // shown rather than added again.
            if (cardFragment.isAdded()) {
                fragmentTransaction.show(cardFragment);
            } else {
                fragmentTransaction.add(R.id.fragment_container, cardFragment, TAG_FRAGMENT_CARD);
            }
            //隐藏
            if (filesFragment != null && filesFragment.isAdded()) {
                fragmentTransaction.hide(filesFragment);
            }
            handleReturnState(true);
        } else {
            //显示
            filesFragment = (CloudDiskFilesFragment) fm.findFragmentByTag(TAG_FRAGMENT_FILE);
            if (filesFragment == null) {
                filesFragment = new CloudDiskFilesFragment();
            }
            // The controller is attached to the files fragment whether new or restored; it reads
            // the filesFragment field when the level changes, keeping the back label in step
            // with folder depth.
            filesFragment.setReturnController(new ReturnController() {
                @Override
                public void onLevelChange() {
                    handleReturnState(filesFragment.isInTopLevel());
                }
            });
            if (filesFragment.isAdded()) {
                fragmentTransaction.show(filesFragment);
            } else {
                fragmentTransaction.add(R.id.fragment_container, filesFragment, TAG_FRAGMENT_FILE);
            }
            //隐藏
            if (cardFragment != null && cardFragment.isAdded()) {
                fragmentTransaction.hide(cardFragment);
            }
            // Sets the label at once for the current depth; later depth changes arrive through
            // onLevelChange.
            handleReturnState(filesFragment.isInTopLevel());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

}
