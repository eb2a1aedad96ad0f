/*
 * Hosts the main screen: a radio-button tab bar and a frame container in which fragments are
 * added, then shown and hidden rather than replaced. Every page change goes through
 * switchFragment, which shows the target, trims or extends a history list, records the page to
 * return to and sets the bottom bar's visibility. Tab checks, named navigation requests from child
 * pages and the links in the privacy dialog all feed that one method. onBackPressed walks the
 * history back by re-checking a tab or switching to the recorded previous page. A privacy-consent
 * dialog gates the storage permission request and the button that opens ConnectionActivity.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialogManager;
import com.pelveren.lercenker.common.util.DensityUtils;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.FileBusinessEntity;
import unnamed.ToastHelper;
import unnamed.StorageConfig;

public class HomeActivity extends BaseMVPActivity implements EmptyCallbacks.EmptyViewCallback,
  FileManagerContainerFragment.SelectionChangeListener {
  /**
   * Both file containers share one class, but only fileFragment gets this activity as its
   * selection listener, so edit-mode changes are reported for the local list alone.
   */
  private FileManagerContainerFragment fileFragment;
  private FileManagerContainerFragment processedFragment;
  private Fragment settingFragment;
  private Fragment languageFragment;
  private Fragment faqFragment;
  private Fragment policyFragment;
  private Fragment userFragment;
  /**
   * currentFragment is the page last passed to switchFragment; previousFragment is the entry just
   * before it in fragmentStack, or null when the current page is the first entry.
   */
  private Fragment currentFragment;
  private Fragment previousFragment;
  /**
   * Ordered history of visited pages with no duplicates, because revisiting a page drops every
   * entry after it.
   */
  private List<Fragment> fragmentStack;
  private FrameLayout fragmentContainer;
  private RelativeLayout navigationLayout;
  private RadioGroup tabsGroup;
  private ConfirmDialog confirmDialog;
  /**
   * Time of the last back press on the root page, compared against a 1000 ms window to decide
   * whether to exit.
   */
  private long lastBackTime = 0;

  @Override
  @NonNull
  protected AbsPresenter createPresenter() {
    return createDefaultPresenter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The saved bundle is not forwarded, so the super class gets no saved state and every fragment
    // below is created fresh.
    super.onCreate(null);
    setContentView(R.layout.activity_home);

    fragmentContainer = findViewById(R.id.home_fragment_container);
    navigationLayout = findViewById(R.id.home_navigation_layout);
    tabsGroup = findViewById(R.id.home_tabs_container);
    tabsGroup.setOnCheckedChangeListener(tabCheckListener);

    fileFragment = FileManagerContainerFragment.newInstance(FileBusinessEntity.DataSource.local);
    processedFragment = FileManagerContainerFragment.newInstance(FileBusinessEntity.DataSource.processed);
    fileFragment.setSelectionListener(this);
    settingFragment = new SettingFragment();
    languageFragment = new MuitLanguageFragment();
    faqFragment = new FaqFragment();
    policyFragment = new PolicyFragment();
    userFragment = new UserFragment();

    fragmentStack = new ArrayList<>();

    // Built before the first tab is checked, because that check reaches switchFragment, which may
    // call confirmDialog.show().
    initConfirmDialog();

    ((RadioButton) tabsGroup.getChildAt(0)).setChecked(true);
  }

  @SuppressLint("NonConstantResourceId")
  final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Only the file and settings tabs are mapped; any other id leaves the page unchanged.
      switch (checkedId) {
        case R.id.home_tab_file:
          switchFragment(fileFragment);
          break;
        case R.id.home_tab_setting:
          switchFragment(settingFragment);
          break;
        default:
          break;
      }
    }
  };

  private void showPrivacyIfNeeded() {
    // The flag defaults to false, so the dialog appears on every switch to the file page until the
    // user agrees.
    boolean status = UserPreferences.getInstance()
      .getBooleanWithDefault("privacy_policy_status", false);
    if (!status) {
      confirmDialog.show();
    }
  }

  private void initConfirmDialog() {
    confirmDialog = new ConfirmDialog(this);
    TextView messageView = new TextView(this);
    messageView.setText(buildPrivacyMessage());
    // 18 dp of padding on all four sides, converted to pixels for the current screen density.
    messageView.setPadding(DensityUtils.dp2px(getApplicationContext(), 18f),
      DensityUtils.dp2px(getApplicationContext(), 18f),
      DensityUtils.dp2px(getApplicationContext(), 18f),
      DensityUtils.dp2px(getApplicationContext(), 18f));
    // Without this movement method the ClickableSpans in the message would not receive taps.
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
    confirmDialog.setView(messageView);
    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
      getString(R.string.home_confirm_dialog_button_positive),
      (dialog, which) -> onPrivacyAgreed(dialog, which));
    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
      getString(R.string.home_confirm_dialog_button_negative),
      (dialog, which) -> onPrivacyDeclined(dialog, which));
  }

  private void onPrivacyAgreed(DialogInterface dialog, int which) {
    UserPreferences.getInstance().putBoolean("privacy_policy_status", true);
    // first_apply_storage_permission defaults to true and is set to false right after the request
    // whatever its outcome, so agreeing again never asks a second time.
    if (UserPreferences.getInstance()
      .getBooleanWithDefault("first_apply_storage_permission", true)) {
      requestStoragePermission();
      UserPreferences.getInstance()
        .putBoolean("first_apply_storage_permission", false);
    }
  }

  private void onPrivacyDeclined(DialogInterface dialog, int which) {
    confirmDialog.dismiss();
  }

  private CharSequence buildPrivacyMessage() {
    SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
    messageBuilder.append(
      getString(R.string.home_confirm_dialog_message_one));
    // pos0 marks where the second string starts, so the span covers exactly that string; pos1 does
    // the same for the third. Example: a 10-char first part and 6-char second part give a span of
    // 10 to 16, the separator at 16 and the third part from 17.
    int pos0 = messageBuilder.length();
    messageBuilder.append(
      getString(R.string.home_confirm_dialog_message_two));
    messageBuilder.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        // Opens the policy page behind the dialog and closes the dialog; it reappears on a later
        // switch to the file page while consent is still unset.
        switchFragment(policyFragment);
        confirmDialog.dismiss();
      }
    }, pos0, messageBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    messageBuilder.append("、");
    int pos1 = messageBuilder.length();
    messageBuilder.append(
      getString(R.string.home_confirm_dialog_message_three));
    messageBuilder.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        switchFragment(userFragment);
        confirmDialog.dismiss();
      }
    }, pos1, messageBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    messageBuilder.append(
      getString(R.string.home_confirm_dialog_message_four));
    return messageBuilder;
  }

  private void requestStoragePermission() {
    XPermission.requestPermission(this, new RequestCallback() {
      @Override
      public void onResult(boolean allGranted, List<String> grantedList,
        List<String> deniedList) {
        // Only a full grant creates the log, video, photo and cut folders and reloads the file
        // container's first page; partial grants and refusals only show a toast.
        if (allGranted) {
          ToastHelper.showToast(getString(R.string.get_permission_success));
          FileUtils.ensureDirectory(StorageConfig.logDirPath);
          FileUtils.ensureDirectory(StorageConfig.videoDirPath);
          FileUtils.ensureDirectory(StorageConfig.photoDirPath);
          FileUtils.ensureDirectory(StorageConfig.cutDirPath);
          fileFragment.refreshFirstFragment();
        }
      }

      @Override
      public void onForwardToSettings(List<String> grantedList) {
        ToastHelper.showToast(getString(R.string.get_permission_refuse));
      }

      @Override
      public void onExplainReason(List<String> explainReasonPermissionList) {
        ToastHelper.showToast(getString(R.string.get_permission_fail));
      }
    }, ManifestPermission.Group.STORAGE);
  }

  private void switchFragment(Fragment target) {
    if (target == null) {
      return;
    }
    FragmentTransaction transaction = getSupportFragmentManager()
      .beginTransaction();

    // 前一个没执行完，下个到来了
    getSupportFragmentManager().executePendingTransactions();
    // 添加到容器
    if (!target.isAdded()) {
      // First visit adds the page and hides the current one; later visits hide the current page
      // and show the target.
      transaction.add(R.id.home_fragment_container, target);
      // currentFragment is null only on the very first switch, when nothing is shown yet.
      if (currentFragment != null) {
        transaction.hide(currentFragment);
      }
    } else {
      // 设置切换各页面的显示逻辑
      transaction.hide(currentFragment).show(target);
    }
    transaction.commit();
    // 记录当前页面到堆栈
    int loc = fragmentStack.indexOf(target);
    // Example: with history [file, processed, faq], switching to processed finds it at 1 and
    // removes faq, leaving [file, processed] with previousFragment file; switching to a new page
    // appends it instead.
    if (loc == -1) {
      fragmentStack.add(target);
    } else {
      // 若已存在，则把列表指针移到对应的位置并执行删除操作
      for (Iterator iterator = fragmentStack.listIterator(loc + 1);
           iterator.hasNext();) {
        iterator.next();
        iterator.remove();
      }
    }
    // 记录返回时要到达的页面
    int previousIndex = fragmentStack.indexOf(target) - 1;
    previousFragment = previousIndex >= 0 ?
      fragmentStack.get(previousIndex) : null;
    // 记录当前页面
    currentFragment = target;
    // 执行各页面切换前的显示逻辑合集
    if (fileFragment.equals(currentFragment)) {
      updateBottomLayout(View.VISIBLE,
        DensityUtils.dp2px(getApplicationContext(), 48f));
      showPrivacyIfNeeded();
    } else if (settingFragment.equals(currentFragment)) {
      updateBottomLayout(View.VISIBLE,
        DensityUtils.dp2px(getApplicationContext(), 48f));
    } else {
      updateBottomLayout(View.GONE, 0);
    }
  }

  /**
   * Child pages navigate by string key here; unknown keys are ignored, and "recreate" rebuilds the
   * activity, which then starts again from the file tab because onCreate ignores saved state.
   */
  public void navigateByTag(String page) {
    switch (page) {
      case "ProcessedFragment":
        switchFragment(processedFragment);
        break;
      case "FaqFragment":
        switchFragment(faqFragment);
        break;
      case "PolicyFragment":
        switchFragment(policyFragment);
        break;
      case "UserFragment":
        switchFragment(userFragment);
        break;
      case "MuitLanguageFragment":
        switchFragment(languageFragment);
        break;
      case "recreate":
        recreate();
        break;
      default:
        break;
    }
  }

  @Override
  public void onSelectionChanged(boolean isEdit) {
    // Ignored unless the file page is current; entering edit mode hides the bottom bar and leaving
    // it restores the 48 dp margin.
    if (fileFragment.equals(currentFragment)) {
      if (isEdit) {
        updateBottomLayout(View.GONE, 0);
      } else {
        updateBottomLayout(View.VISIBLE,
          DensityUtils.dp2px(getApplicationContext(), 48f));
      }
    }
  }

  /**
   * margin is in pixels, and the container must sit in a RelativeLayout, because its layout params
   * are cast to that type.
   */
  public void updateBottomLayout(int visibility, int margin) {
    navigationLayout.setVisibility(visibility);
    RelativeLayout.LayoutParams layoutParams
      = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
    layoutParams.bottomMargin = margin;
    fragmentContainer.setLayoutParams(layoutParams);
  }

  public void onBtnClick(View view) {
    // Same consent flag as showPrivacyIfNeeded; until it is set, the button only reopens the
    // dialog.
    boolean status = UserPreferences.getInstance()
      .getBooleanWithDefault("privacy_policy_status", false);
    if (!status) {
      confirmDialog.show();
    } else {
      Intent intent = new Intent(HomeActivity.this, ConnectionActivity.class);
      startActivity(intent);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears every loading dialog tracked by the shared manager when this activity is destroyed.
    LoadingDialogManager.getInstance().clearAll();
  }

  @NonNull
  protected DefaultPresenter createDefaultPresenter() {
    return new DefaultPresenter(this);
  }

  /**
   * Checked in order: a file container leaving edit mode consumes the press; a language page with
   * a changed choice applies it and stops; on the root page the press may exit; otherwise the
   * previous page is shown.
   */
  @Override
  public void onBackPressed() {
    // 添加一个 exitEditMode 的返回,fragmentStack 不要记录相关对象
    if (currentFragment instanceof FileManagerContainerFragment
      && ((FileManagerContainerFragment) currentFragment).exitEditMode()) {
    } else if ((currentFragment instanceof MuitLanguageFragment
      && ((MuitLanguageFragment) currentFragment).applyLanguageChange())) {
      return;
    } else if (fragmentStack.size() == 1) {
      // Example: presses at 0 and 800 ms end the process; presses at 0 and 1500 ms only show the
      // tip again and restart the window.
      if (System.currentTimeMillis() - lastBackTime > 1000) {
        lastBackTime = System.currentTimeMillis();
        ToastHelper.showToast(getString(R.string.home_exit_tip));
      } else {
        System.exit(0);
      }
    } else {
      // 若返回的目标页面属于某个 tab 且该 tab 未选中，则选中该 tab，
      // 否则直接切换到返回的目标页面
      if (tabsGroup.getCheckedRadioButtonId()
        != tabsGroup.getChildAt(0).getId()
        && fileFragment.equals(previousFragment)) {
        ((RadioButton) tabsGroup.getChildAt(0)).setChecked(true);
      } else if (tabsGroup.getCheckedRadioButtonId()
        != tabsGroup.getChildAt(2).getId()
        && settingFragment.equals(previousFragment)) {
        ((RadioButton) tabsGroup.getChildAt(2)).setChecked(true);
      } else {
        // The tab branches above let the tab highlight follow the page, because checking a tab
        // fires tabCheckListener; both paths end in switchFragment, which trims fragmentStack back
        // to previousFragment.
        switchFragment(previousFragment);
      }
    }
  }
}
