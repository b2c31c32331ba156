package com.elnodor.greenglishgame;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects a SurveyActivity to its layout: the constructor looks up five required views by id in
 * the source view, stores them in the target's fields, and routes clicks on the start button to
 * startGame through a debouncing listener. unbind reverses all of this and may be called once.
 */
public class SurveyActivity_ViewBinding<T extends SurveyActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View startGameButton;

  @UiThread
  public SurveyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The description string names the field in the error thrown when the view is absent or of
    // another type.
    target.levelRadioGroup = Utils.findRequiredViewAsType(source, R.id.levelRadioGroup, "field 'levelRadioGroup'", RadioGroup.class);
    target.whyRadioGroup = Utils.findRequiredViewAsType(source, R.id.whyRadioGroup, "field 'whyRadioGroup'", RadioGroup.class);
    target.genderRadioGroup = Utils.findRequiredViewAsType(source, R.id.genderRadioGroup, "field 'genderRadioGroup'", RadioGroup.class);
    target.ageSpinner = Utils.findRequiredViewAsType(source, R.id.ageSpinner, "field 'ageSpinner'", Spinner.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.ageTextView, "field 'ageTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.getStartedButton, "method 'startGame'");
    startGameButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startGame();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.levelRadioGroup = null;
    target.whyRadioGroup = null;
    target.genderRadioGroup = null;
    target.ageSpinner = null;
    target.ageTextView = null;

    startGameButton.setOnClickListener(null);
    startGameButton = null;

    this.target = null;
  }
}
