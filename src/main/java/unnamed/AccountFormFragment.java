/*
 * Runs an account form where the user enters a login, a password and an activation code, with
 * optional custom server fields, and passes submission to an AccountFormPresenter. The presenter
 * is injected and attached in onCreate and receives each Credentials value the host activity
 * emits. It calls back through the AddUserView methods to show field errors, dialogs and progress,
 * or to leave the screen. onCreateView binds the views and ends with setupForm, which sets the
 * initialized flag that error display and submit-state updates check before they touch views.
 * Error text is drawn in a shared backdrop view that slides next to the failing field, and the
 * mode, user hash and pending error survive recreation through the saved instance state.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.extensions.views.ExtendedEditText;
import com.mimetec.stalkertv.extensions.views.ImageCheckBox;
import com.mimetec.stalkertv.extensions.views.MaskEditText;
import com.mimetec.stalkertv.users.User;
import rx.Subscription;
import rx.functions.Action1;

public class AccountFormFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
    AddUserView, AccountFormPresenter.TextCallback, ImageCheckBox.OnCheckedChangeListener {
  /**
   * Package-private so AccountFormBinder can assign it during injection; set to null in onDestroy.
   */
  AccountFormPresenter presenter;
  /**
   * Key passed to UserManager.findUserByHash to find the account being edited; it is 0 when
   * neither saved state nor arguments supply one.
   */
  private int userHash;
  private User user;
  /**
   * 1 edits an existing user and 2 adds one; setupForm turns any other value, or 1 without a
   * matching user, into 0.
   */
  private int mode = 2;
  private InputMethodManager inputManager;
  /**
   * Code of the field the current error belongs to (1 login through 6 pictures server), or 0 after
   * clearErrors; it is saved so a recreated form can show the error again.
   */
  private int errorField;
  /**
   * Both colors are filled in setupForm; defaultTextColor is read from firstLabel before any error
   * recolors it.
   */
  private int errorColor;
  private int defaultTextColor;

  private View backView;
  private ImageView leftIcon;
  private ImageView rightIcon;
  private TextView firstLabel;
  private TextView secondLabel;
  private ImageButton actionButton;

  // авторизация
  private TextInputLayout loginLayout;
  private ExtendedEditText loginField;
  private TextInputLayout passwordLayout;
  private ExtendedEditText passwordField;
  private TextInputLayout activationCodeLayout;
  private ExtendedEditText activationCodeField;
  // управление
  private TextInputLayout serverLayout;
  private ExtendedEditText serverField;
  private TextInputLayout portalServerLayout;
  private ExtendedEditText portalServerField;
  private TextInputLayout picturesServerLayout;
  private ExtendedEditText picturesServerField;
  // ошибка
  private View errorContainer;
  private TextView errorView;
  // чекбоксы
  private ImageCheckBox customServersCheckBox;
  private View customServersSection;
  // кнопки
  private Button submitButton;
  private ScrollView scrollView;
  private ProgressDialog progressDialog;

  private MessageDialogBuilder messageDialog;
  private CustomDialog alertDialog;

  /**
   * True only between setupForm and onDestroyView; showFieldError and updateSubmitState return
   * early while it is false because the views may not exist.
   */
  private boolean initialized;
  private Subscription subscription;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection runs first because attachView below needs the presenter field to be set already.
    InjectionHelper.inject(this);

    super.onCreate(savedInstanceState);

    // The cast requires the host to be a BaseActivity; each emitted Credentials goes to the
    // presenter through render, and stream errors are only logged.
    subscription = ((BaseActivity) getActivity())
        .getActivityResults()
        .subscribe(
            this::render,
            (Action1<Throwable>) ErrorLogger::log
        );
    presenter.attachView(this);
  }

  private void render(Credentials state) {
    presenter.onStateChanged(state);
  }

  @Override public void onDestroy() {
    // Unsubscribing before detaching keeps late activity results from reaching a presenter that no
    // longer has a view.
    subscription.unsubscribe();
    presenter.detachView();

    subscription = null;
    presenter = null;

    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    final View rootView = inflater.inflate(R.layout.fragment_account_form, container, false);

    // Each ExtendedEditText comes from its TextInputLayout, so a layout without an edit text would
    // leave the matching field null.
    loginLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_login_layout);
    loginField = (ExtendedEditText) loginLayout.getEditText();
    passwordLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_password_layout);
    passwordField = (ExtendedEditText) passwordLayout.getEditText();
    errorView = (TextView) rootView.findViewById(R.id.mt_backdrop_title);
    errorContainer = rootView.findViewById(R.id.mt_backdrop_error_container);
    submitButton = (Button) rootView.findViewById(R.id.mt_add_user_form_submit_button);
    scrollView = (ScrollView) rootView.findViewById(R.id.mt_flow_view);
    backView = scrollView.findViewById(R.id.mt_add_user_form_root_layout);
    leftIcon = (ImageView) rootView.findViewById(R.id.mt_backdrop_left_icon);
    rightIcon = (ImageView) rootView.findViewById(R.id.mt_backdrop_right_icon);
    firstLabel = (TextView) rootView.findViewById(R.id.mt_backdrop_first_line);
    secondLabel = (TextView) rootView.findViewById(R.id.mt_backdrop_second_line);
    actionButton = (ImageButton) rootView.findViewById(R.id.mt_setup_account_picker_button);

    // Typing in a field clears that field's error mark and recomputes whether submit is allowed.
    loginField.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        loginField.setError(false);
        updateSubmitState();
      }
    });
    passwordField.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        passwordField.setError(false);
        updateSubmitState();
      }
    });
    loginField.setOnEditorActionListener(this);
    passwordField.setOnEditorActionListener(this);

    activationCodeLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_phone_layout);
    activationCodeField = (ExtendedEditText) activationCodeLayout.getEditText();
    activationCodeField.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        activationCodeField.setError(false);
        updateSubmitState();
      }
    });
    activationCodeField.setOnEditorActionListener(this);

    customServersCheckBox = (ImageCheckBox) rootView.findViewById(R.id.mt_add_user_form_custom_servers_checkbox);
    customServersSection = rootView.findViewById(R.id.mt_add_user_form_custom_servers_section);
    serverLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_server_layout);
    serverField = (ExtendedEditText) serverLayout.getEditText();
    portalServerLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_portal_server_layout);
    portalServerField = (ExtendedEditText) portalServerLayout.getEditText();
    picturesServerLayout = (TextInputLayout) rootView.findViewById(R.id.mt_add_user_form_pictures_server_layout);
    picturesServerField = (ExtendedEditText) picturesServerLayout.getEditText();

    customServersCheckBox.setOnCheckedChangeListener(this);
    submitButton.setOnClickListener(this);
    actionButton.setOnClickListener(this);
    // Taps on empty space in either container reach onClick, which hides the keyboard for those
    // ids.
    rootView.setOnClickListener(this);
    backView.setOnClickListener(this);

    // Must come last, because it sets initialized and fills fields whose text watchers then update
    // the submit state.
    setupForm(savedInstanceState);
    return rootView;
  }

  @Override public void onDestroyView() {
    // Cleared first so that callbacks arriving during teardown skip their view work.
    initialized = false;

    final View rootView = getView();
    final InputMethodManager inputManager = this.inputManager;
    if (inputManager != null && rootView != null) {
      inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
    // hideProgress closes the shared loading indicator; the fragment's own dialogs are dismissed
    // and dropped so they do not outlive the view.
    hideProgress();
    if (alertDialog != null) {
      alertDialog.dismiss();
    }
    if (messageDialog != null) {
      messageDialog.dismiss();
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    this.inputManager = null;
    alertDialog = null;
    messageDialog = null;
    progressDialog = null;

    super.onDestroyView();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("mode", mode);
    outState.putInt("userHash", userHash);
    // The error text is read from the backdrop view, so whatever it last showed is saved even if
    // it has since faded out.
    outState.putCharSequence("errorText", errorView.getText());
    outState.putInt("errorTextField", errorField);
  }

  @Override public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      // By this point the framework has restored the checkbox state, so the section visibility and
      // server hint are set to match it without animation.
      if (customServersCheckBox.isChecked()) {
        customServersSection.setVisibility(View.VISIBLE);
        serverLayout.setHint(getString(R.string.hint_tv_server));
      } else {
        customServersSection.setVisibility(View.GONE);
        serverLayout.setHint(getString(R.string.hint_server_address));
      }
      errorField = savedInstanceState.getInt("errorTextField");
      final CharSequence text = savedInstanceState.getCharSequence("errorText");
      // Posting defers the error until after layout so getVerticalBounds gets real positions; an
      // empty saved text makes showFieldError fall through to clearErrors.
      errorView.post(() -> showPendingError(text));
      updateSubmitState();
    }
  }

  private void showPendingError(CharSequence text) {
    showFieldError(text, errorField);
  }

  /**
   * Saved state wins over fragment arguments, so a recreated form keeps the mode it had; with
   * neither, the current field values stay. Example: arguments with mode 1 and a hash that matches
   * no user give mode 0 and leave the button text as the layout set it.
   */
  private void setupForm(Bundle savedInstanceState) {
    initialized = true;

    errorColor = ContextCompat.getColor(getContext(), R.color.c_f6_70_6c);
    defaultTextColor = firstLabel.getCurrentTextColor();

    final Bundle extras = savedInstanceState != null ? savedInstanceState : getArguments();
    mode = extras != null ? extras.getInt("mode", 2) : mode;
    userHash = extras != null ? extras.getInt("userHash", 0) : userHash;

    UserManager userManager = UserManager.getInstance();
    user = userManager.findUserByHash(userHash);
    if (mode == 1 && user != null) {
      submitButton.setText(R.string.button_save);
      loginField.setText(user.getLogin());
      passwordField.setText(user.getPassword());
    } else if (mode == 2) {
      submitButton.setText(R.string.button_add_account);
    } else {
      mode = 0;
    }

    activationCodeLayout.setVisibility(View.VISIBLE);

    String activationCode = user != null ? user.getActivationCode() : null;
    // Outside edit mode an empty user code is replaced by the code stored in settings; an edited
    // user keeps its own code, even when it is empty.
    if (mode != 1 && TextUtils.isEmpty(activationCode)) {
      activationCode = SettingsPreferences.getActivationCode(App.getInstance());
    }
    activationCodeField.setText(activationCode);
    updateSubmitState();
  }

  private void hideKeyboard() {
    final View rootView = getView();
    final InputMethodManager inputManager = this.inputManager;
    if (inputManager != null && rootView != null) {
      inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
  }

  /**
   * Returns the child's top and bottom relative to the parent's top in window coordinates, or {0,
   * 0} if either view is null. Example: a parent at y 50 and a child at y 230 with measured height
   * 60 give {180, 240}.
   */
  private int[] getVerticalBounds(View parent, View child) {
    int[] bounds = { 0, 0 };
    if (parent != null && child != null) {
      int[] parentPosition = new int[2];
      parent.getLocationInWindow(parentPosition);
      int[] childPosition = new int[2];
      child.getLocationInWindow(childPosition);
      bounds[0] = childPosition[1] - parentPosition[1];
      bounds[1] = bounds[0] + child.getMeasuredHeight();
    }
    return bounds;
  }

  /**
   * Scrolls only enough to bring the target inside the viewport: a top above it scrolls up by that
   * amount, and a bottom below it scrolls down by the overflow. Example: viewport height 800 and
   * target bottom 900 give dy -100, so scrollY grows by 100.
   */
  private void scrollIntoView(View target) {
    final ScrollView scrollView = this.scrollView;
    if (scrollView == null) {
      return;
    }
    if (target == null) {
      return;
    }
    int[] bounds = getVerticalBounds(scrollView, target);
    if (bounds[0] < 0) {
      int dy = -bounds[0];
      bounds[0] += dy;
      bounds[1] += dy;
      this.scrollView.smoothScrollTo(0, this.scrollView.getScrollY() - dy);
    } else if (bounds[1] > this.scrollView.getHeight()) {
      int dy = this.scrollView.getHeight() - bounds[1];
      bounds[0] += dy;
      bounds[1] += dy;
      this.scrollView.smoothScrollTo(0, this.scrollView.getScrollY() - dy);
    }
  }

  // Обработка ошибок формы

  @Override
  public void showFieldErrors(int messageId, int field) {
    // Resolves the string resource, then takes the same path as showFieldError.
    showFieldError(getString(messageId), field);
  }

  @Override
  public void showFieldError(CharSequence text, int field) {
    // Stored before the initialized check, so the field code is kept even when the views are not
    // ready to show it.
    errorField = field;
    if (!initialized) {
      return;
    }

    int top;
    int bottom;
    int[] bounds;
    // Codes 1 to 6 scroll to their field, focus it and measure it against backView; any other code
    // spans the whole backView without moving focus.
    switch (field) {
      case 1:
        scrollIntoView(loginLayout);
        bounds = getVerticalBounds(backView, loginField);
        top = bounds[0];
        bottom = bounds[1];
        loginField.requestFocus();
        break;
      case 2:
        scrollIntoView(passwordLayout);
        bounds = getVerticalBounds(backView, passwordField);
        top = bounds[0];
        bottom = bounds[1];
        passwordField.requestFocus();
        break;
      case 3:
        scrollIntoView(activationCodeLayout);
        bounds = getVerticalBounds(backView, activationCodeField);
        top = bounds[0];
        bottom = bounds[1];
        activationCodeField.requestFocus();
        break;
      case 4:
        scrollIntoView(serverLayout);
        bounds = getVerticalBounds(backView, serverField);
        top = bounds[0];
        bottom = bounds[1];
        serverField.requestFocus();
        break;
      case 5:
        scrollIntoView(portalServerLayout);
        bounds = getVerticalBounds(backView, portalServerField);
        top = bounds[0];
        bottom = bounds[1];
        portalServerField.requestFocus();
        break;
      case 6:
        scrollIntoView(picturesServerLayout);
        bounds = getVerticalBounds(backView, picturesServerField);
        top = bounds[0];
        bottom = bounds[1];
        picturesServerField.requestFocus();
        break;
      default:
        top = backView.getTop();
        bottom = backView.getBottom();
        break;
    }

    // Empty or null text means the error is cleared instead of shown.
    if (!TextUtils.isEmpty(text)) {
      errorView.setText(text);
      // Only a hidden view starts from transparent, so replacing a visible error moves it without
      // a flash.
      if (errorView.getVisibility() != View.VISIBLE) {
        errorView.setAlpha(0);
      }
      errorView.setVisibility(View.VISIBLE);
      // Posted so errorView has been measured with the new text before animateErrorTo uses its
      // height.
      errorView.post(() -> animateErrorTo(new int[] { top, bottom }));

      if (errorContainer.getVisibility() != View.VISIBLE) {
        errorContainer.setAlpha(0);
      }
      errorContainer.setVisibility(View.VISIBLE);
      errorContainer.animate().alpha(1).setDuration(150).start();

      leftIcon.setColorFilter(errorColor);
      rightIcon.setColorFilter(errorColor);
      // compositeColors lays errorColor over the default label color, so a translucent error color
      // blends with it instead of replacing it.
      int color = ColorUtils.compositeColors(errorColor, defaultTextColor);
      firstLabel.setTextColor(color);
      secondLabel.setTextColor(color);
    } else {
      clearErrors();
    }
  }

  private void animateErrorTo(int[] bounds) {
    // Centers the error view on the field: the midpoint of the bounds minus half the view's own
    // height. Example: bounds {100, 160} and height 20 give y 120.
    final int center = (bounds[0] + bounds[1]) / 2 - errorView.getMeasuredHeight() / 2;
    errorView.animate()
        .alpha(1)
        .y(center)
        .setDuration(150)
        .setInterpolator(new DecelerateInterpolator())
        .start();
  }

  @Override public void clearErrors() {
    // Can run before the views are bound, for example from onCheckedChanged or the presenter, so
    // it does nothing without them.
    if (errorView == null || errorContainer == null) {
      return;
    }
    errorField = 0;
    // The fade runs first and GONE is set in the end action, so the view stays on screen for the
    // 150 ms animation.
    errorView.animate()
        .alpha(0)
        .withEndAction(this::hideErrorView)
        .setDuration(150)
        .start();

    errorContainer.animate()
        .alpha(0)
        .setDuration(150)
        .withEndAction(this::hideErrorContainer)
        .start();

    // A zero color filter leaves the icons looking untinted, which undoes the error tint.
    leftIcon.setColorFilter(0);
    rightIcon.setColorFilter(0);
    firstLabel.setTextColor(defaultTextColor);
    secondLabel.setTextColor(defaultTextColor);
  }

  private void hideErrorView() {
    errorView.setVisibility(View.GONE);
  }

  private void hideErrorContainer() {
    errorContainer.setVisibility(View.GONE);
  }

  /**
   * Uses the same field codes as showFieldError but only sets the field's error flag; unknown
   * codes and fields that are not bound are ignored.
   */
  @Override public void markFieldError(int field) {
    switch (field) {
      case 1:
        if (loginField != null) {
          loginField.setError(true);
        }
        break;
      case 2:
        if (passwordField != null) {
          passwordField.setError(true);
        }
        break;
      case 3:
        if (activationCodeField != null) {
          activationCodeField.setError(true);
        }
        break;
      case 4:
        if (serverField != null) {
          serverField.setError(true);
        }
        break;
      case 5:
        if (portalServerField != null) {
          portalServerField.setError(true);
        }
        break;
      case 6:
        if (picturesServerField != null) {
          picturesServerField.setError(true);
        }
        break;
      default:
        // игнорируем
        break;
    }
  }

  /**
   * Does nothing when detached or hidden, and dismisses any open alert first so alertDialog holds
   * only the newest one. Code 0 shows a dialog that can only be closed with its button, code 1
   * offers to open the store listing, and other codes are ignored.
   */
  @Override public void onFieldFocus(int field) {
    final Activity activity = getActivity();
    if (activity == null || !isVisible()) {
      return;
    }

    if (alertDialog != null) {
      alertDialog.dismiss();
    }

    switch (field) {
      case 0:
        alertDialog = new CustomDialog(activity);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(2131689629);
        alertDialog.setMessage(2131689628);
        alertDialog.setPositiveButton(2131689723, CustomDialog::dismiss);
        alertDialog.show();
        break;
      case 1:
        alertDialog = new CustomDialog(activity);
        alertDialog.setTitle(2131689620);
        alertDialog.setMessage(2131689619);
        alertDialog.setPositiveButton(2131689723, dialog -> openMarket(activity, dialog));
        alertDialog.setNegativeButton(2131689585, CustomDialog::dismiss);
        alertDialog.show();
        break;
      default:
        // игнорируем
        break;
    }
  }

  /**
   * Tries the store app's URI scheme first, then a web store page, and shows a toast when no
   * activity can handle either; the dialog is dismissed after any of these outcomes.
   */
  private void openMarket(Activity activity, CustomDialog dialog) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.mimetec.stalkertv")));
    } catch (ActivityNotFoundException anfe) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://play.google.com/store/apps/details?id=" + "com.mimetec.stalkertv")));
      } catch (ActivityNotFoundException anfe2) {
        Toast.makeText(activity, getString(2131689742), Toast.LENGTH_SHORT).show();
      }
    }
    dialog.dismiss();
  }

  /**
   * Removes this fragment with a commit that tolerates already-saved state, then pops the top
   * back-stack entry.
   */
  @Override public void closeDialog() {
    final FragmentActivity hostActivity = getActivity();
    final FragmentManager supportFragmentManager = hostActivity != null ? hostActivity.getSupportFragmentManager() : null;
    if (supportFragmentManager != null) {
      supportFragmentManager.beginTransaction()
          .remove(this)
          .commitAllowingStateLoss();
      supportFragmentManager.popBackStack();
    }
  }

  /**
   * Only finishes the host activity, and only if the fragment is still attached.
   */
  @Override public void reloadUsers() {
    final FragmentActivity hostActivity = getActivity();
    if (hostActivity == null) {
      return;
    }
    hostActivity.finish();
  }

  @Override public void onBackPressed() {
    FragmentActivity hostActivity = getActivity();
    FragmentManager fragmentManager = hostActivity != null ? hostActivity.getSupportFragmentManager() : null;
    if (fragmentManager == null) {
      return;
    }
    // popBackStack is asynchronous, so the count does not drop during the loop and one pop is
    // queued per entry before the launcher fragment replaces the container.
    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
      fragmentManager.popBackStack();
    }
    AppHelper.replaceFragment(fragmentManager, R.id.mtv_host_root_fragment_container, new LauncherPagerFragment());
  }

  @Override public void showSpinner() {
    final Activity activity = getActivity();
    // Any previous progress dialog is dismissed before its replacement is created, so only the
    // newest one is tracked.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
    progressDialog.setMessage(activity.getText(R.string.please_wait));
    progressDialog.show();
  }

  @Override public void hideSpinner() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Delegates to AppHelper's shared loading indicator and passes the cancel listener only when one
   * is given.
   */
  @Override public void showProgress(DialogInterface.OnCancelListener dialogInterfaceListener) {
    final FragmentActivity hostActivity = getActivity();
    if (hostActivity == null) {
      return;
    }
    if (dialogInterfaceListener == null) {
      AppHelper.showLoading(hostActivity);
    } else {
      AppHelper.showLoading(hostActivity, dialogInterfaceListener);
    }
  }

  @Override public void hideProgress() {
    AppHelper.hideLoading();
  }

  /**
   * Replaces any open message dialog, so repeated errors show a single dialog with the latest
   * message.
   */
  @Override public void showError(CharSequence message) {
    if (messageDialog != null) {
      messageDialog.dismiss();
    }
    messageDialog = new MessageDialogBuilder(getActivity());
    messageDialog.setTitle(getText(R.string.error));
    messageDialog.setMessage(message);
    messageDialog.setPositiveButtonRes(android.R.string.ok, MessageDialogBuilder::dismiss);
    messageDialog.show();
  }

  /**
   * Shows the resource text in the error dialog from showError rather than beside a field.
   */
  @Override public void showFieldErrorById(int resId) {
    showError(getActivity().getText(resId));
  }

  /**
   * Clears shown errors, switches the server hint and animates the custom-server section, then
   * rechecks submit because the checkbox changes which fields are required.
   */
  @Override public void onCheckedChanged(ImageCheckBox view, boolean checked) {
    clearErrors();
    if (checked) {
      serverLayout.setHint(getString(R.string.hint_tv_server));
      ViewAnimator.expand(customServersSection, ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      serverLayout.setHint(getString(R.string.hint_server_address));
      ViewAnimator.collapse(customServersSection);
    }
    updateSubmitState();
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // The IME Done action hides the keyboard and triggers submit; other actions return false so
    // the default handling runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      hideKeyboard();
      submitButton.performClick();
      return true;
    }
    return false;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mt_setup_account_picker_button:
        presenter.openPicker(getActivity(), this);
        break;
      case R.id.mt_add_user_form_submit_button:
        // Собрать информацию
        final String login = loginField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        final String portalUrl = "http://iptv-portal.example";
        final String activationCode = getActivationCode();
        presenter.submitAccount(user, login, password, activationCode, portalUrl, "", "", false, mode);
        break;
      case R.id.mt_add_user_form_root_layout:
      case R.id.mt_add_user_form_screen:
        hideKeyboard();
        break;
      default:
        // игнорируем
        break;
    }
  }

  /**
   * A MaskEditText gives its raw text, trimmed; any other field gives its full text, untrimmed.
   */
  private String getActivationCode() {
    if (activationCodeField instanceof MaskEditText) {
      return ((MaskEditText) activationCodeField).getRawText().trim();
    }
    return activationCodeField.getText().toString();
  }

  /**
   * Submit needs a nonblank login and password, plus nonblank portal and pictures servers when
   * custom servers are checked. The result is shown through focusable, activated and clickable
   * rather than enabled. Example: with login and password filled, the box checked and the pictures
   * server blank, submit stays off.
   */
  private void updateSubmitState() {
    if (!initialized) {
      return;
    }
    boolean submitDisabled;
    boolean loginEmpty = TextUtils.isEmpty(loginField.getText().toString().trim());
    String password = passwordField.getText().toString().trim();
    boolean passwordEmpty = TextUtils.isEmpty(password);
    if (loginEmpty || passwordEmpty) {
      submitDisabled = true;
    } else {
      submitDisabled = false;
    }
    if (customServersCheckBox.isChecked()) {
      String portalServer = portalServerField.getText().toString().trim();
      boolean portalServerEmpty = submitDisabled || TextUtils.isEmpty(portalServer);
      String picturesServer = picturesServerField.getText().toString().trim();
      submitDisabled = portalServerEmpty || TextUtils.isEmpty(picturesServer);
    }
    submitButton.setFocusable(!submitDisabled);
    submitButton.setActivated(!submitDisabled);
    submitButton.setClickable(!submitDisabled);
  }

  /**
   * Called back by the picker that onClick opens through the presenter; the chosen text replaces
   * the activation code, and the call is ignored when the field is gone.
   */
  @Override public void onTextPicked(String text) {
    if (activationCodeField != null) {
      activationCodeField.setText(text);
    }
  }
}
