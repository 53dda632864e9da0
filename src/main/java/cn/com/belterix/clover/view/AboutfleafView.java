package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.AboutView;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.TextArrowItem;
import com.torrevio.view.BaseActivity;

public class AboutfleafView extends BaseActivity {
    public static final int REQUEST_CODE_CONTACT = 0;
    private Context context;
    @Bind(R.id.view_aboutfleaf_version)
    TextView tvVersion;
    @Bind(R.id.layout_cur_version)
    RelativeLayout layout_curVersion;
    @Bind(R.id.view_aboutfleaf_version_update)
    RelativeLayout layout_update;
    @Bind(R.id.view_aboutfleaf_introduce)
    RelativeLayout layout_Introduce;
    @Bind(R.id.view_aboutfleaf)
    RelativeLayout layout_IntroduceUpdate;
    @Bind(R.id.widget_download)
    View vDownload;
    @Bind(R.id.widget_download_value)
    TextView tvDownloadValue;
    @Bind(R.id.widget_download_pb)
    ProgressBar pbDownload;
    @Bind(R.id.ll_about)
    LinearLayout llAbout;
    @Bind(R.id.tv_company)
    TextView tvCompany;
    @Bind(R.id.tv_copyright)
    TextView tvCopyright;
    private HeaderView headerView;
    /**
     * Stays null until the update row is first tapped; onDestroy and onKeyDown both test for null
     * before using it.
     */
    private VersionManager vm;
    private String curVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_aboutfleaf);
        context = this;
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(getString(R.string.view_settings_about_fleaf) + CommonUtil.getAppName());

        new AboutView(this).onCreate(savedInstanceState);

        // The current-version row gets a null listener and only shows the version name on its
        // right side.
        TextArrowItem item_curVersion = new TextArrowItem(layout_curVersion, context.getResources().getString(R.string.view_cur_version), null);
        item_curVersion.setRightTv(true, CommonUtil.getVersionName());
        TextArrowItem item_checkUpdate = new TextArrowItem(layout_update, context.getResources().getString(R.string.view_about_version), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vm == null) {
                    vm = VersionManager.getInstance(AboutfleafView.this);
                }
                // Ignores the tap while a check is already running, so repeated taps neither start
                // overlapping checks nor reinitialise the download views mid-check.
                if (!vm.isChecking()) {
                    // The download views and data are handed over before checkUpdate, so the
                    // manager already has them when the check starts.
                    vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
                    vm.initDownloadData(AboutfleafView.this);
                    vm.setShowVersionToast(true);
                    vm.checkUpdate();
                }
            }
        });
        item_checkUpdate.showRightIv(true);
        TextArrowItem item_IntroduceUpdate = new TextArrowItem(layout_IntroduceUpdate, context.getResources().getString(R.string.view_about_update_introduce), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutfleafView.this, UpdateIntroduce.class);
                startActivity(intent);
            }
        });
        item_IntroduceUpdate.showRightIv(true);
        TextArrowItem item_introduce = new TextArrowItem(layout_Introduce, context.getResources().getString(R.string.view_settings_function_introduction), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutfleafView.this, IntroduceView.class);
                startActivity(intent);
            }
        });
        item_introduce.showRightIv(true);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersionName = info.versionName;
            // Appends to the text already in the view. For example, layout text "Version " and
            // versionName "3.2" give "Version V3.2" before getVersionText processes it. If the
            // package lookup fails, the text stays as the layout set it.
            tvVersion.setText(CommonUtil.getVersionText(tvVersion.getText() + "V" + curVersionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        llAbout.setVisibility(View.VISIBLE);
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            tvCompany.setText(R.string.view_about_company_jxt);
            tvCopyright.setText(R.string.view_about_time_jxt);
        } else {
            tvCompany.setText(R.string.view_about_company);
            tvCopyright.setText(R.string.view_about_time);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the manager only if a check was ever started, and does so before the superclass
        // tears the activity down.
        if (vm != null)
            vm.OnDestory();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the download widget is on screen, every key press, not only Back, opens the cancel
        // dialog and is consumed; otherwise the default handling applies.
        if (vm != null && vDownload.isShown()) {
            vm.showCancelDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
