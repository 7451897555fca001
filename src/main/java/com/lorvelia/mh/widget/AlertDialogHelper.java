/*
 * Renders the app's alert dialogs from views built in code, with no layout files. Callers set
 * texts and listeners on an AlertDialogBuilder, then call create(), which builds the view tree for
 * the builder's type and keeps the dialog, the button row and any progress bar in fields. For type
 * 3 the caller uses showProgress and getProgressView to swap the buttons for a ProgressView whose
 * setValue may be called from a download thread. Button clicks go through createButton, which
 * optionally dismisses the dialog and then passes it with BUTTON_NEGATIVE or BUTTON_POSITIVE to
 * the caller's listener.
 */
package com.lorvelia.mh.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

import java.util.Locale;

/**
 * The app's alert dialog, built by {@link AlertDialogBuilder} from code-made views. Types:
 * 1 a message with one button; 2 a message with a positive button; 3 the forced app update, one
 * update button that turns into a download progress bar; 5 a message with two buttons (cancel on
 * the left, confirm on the right); 6 the "tap to start recording" prompt; 7 the sleep advice.
 */
public class AlertDialogHelper extends Dialog {

    /**
     * Private, so only the builder makes instances; the title feature must be dropped before the
     * builder sets the content view.
     */
    private AlertDialogHelper(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the content's rounded corners show instead of a
            // rectangle behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        // The size is set after super.show(), overriding the width the dialog theme gives the
        // window; e.g. a 1080 px screen gives 864 px.
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Four fifths of the screen width; the height follows the content.
            window.setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A horizontal bar with the percentage under it; values run 0..100.
     */
    public static class ProgressView extends View {
        /**
         * Progress percentage, always kept in 0..100 by setValue.
         */
        private int value;
        private Paint paint;
        private RectF rect;
        private int barHeight;
        private int trackColor;
        private int progressColor;
        private int textColor;

        public ProgressView(Context context) {
            super(context);
            // Sizes and colours are resolved once here rather than on every draw.
            barHeight = CommonUtils.dpToPx(context, 6F);
            trackColor = getResources().getColor(R.color.white_third);
            progressColor = getResources().getColor(R.color.purple_3);
            textColor = getResources().getColor(R.color.white);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(CommonUtils.spToPx(context, 14F));
            rect = new RectF();
        }

        /**
         * May be called from any thread.
         */
        public void setValue(int value) {
            // Out-of-range input is clamped, e.g. 150 to 100 and -5 to 0; postInvalidate is what
            // lets a background thread request the redraw.
            this.value = Math.max(0, Math.min(value, 100));
            postInvalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full width offered, and a fixed 36dp height: the 6dp bar on top and a 30dp
            // band below it for the text.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), CommonUtils.dpToPx(getContext(), 36F));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float radius = barHeight / 2F;
            // The track spans the full width; the fill drawn over it reuses the same RectF.
            rect.set(0, 0, getWidth(), barHeight);
            paint.setColor(trackColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The fill scales with value, e.g. 400 px wide at 35 gives 140 px.
            rect.set(0, 0, getWidth() * value / 100F, barHeight);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(textColor);
            // The percentage is centred in the band under the bar, the band being getHeight() -
            // barHeight high and ending at the bottom edge.
            canvas.drawText(String.format(Locale.getDefault(), "%d%%", value), getWidth() / 2F,
                    CommonUtils.getTextBaseline(paint, getHeight(), getHeight() - barHeight), paint);
        }
    }

    /**
     * Setters only take effect in the next create(); showProgress alone also changes views already
     * built.
     */
    public static class AlertDialogBuilder {
        private final Context context;
        private final int type;
        private String title;
        private String message;
        private String firstButtonText;
        private String secondButtonText;
        private boolean cancelable;
        private DialogInterface.OnClickListener firstButtonListener;
        private DialogInterface.OnClickListener secondButtonListener;
        private DialogInterface.OnClickListener positiveButtonListener;
        private String sleepLen;
        private String asleep;
        private String deep;
        /**
         * Remembered so that a create() after showProgress builds the dialog already in the
         * progress state.
         */
        private boolean progressShown;

        /**
         * create() replaces these three references each time it runs; buttonBar and progressView
         * stay null before the first create().
         */
        private AlertDialogHelper dialog;
        private View buttonBar;
        /**
         * Set only for type 3; null for every other type.
         */
        private ProgressView progressView;

        public AlertDialogBuilder(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        public void setTitleAndMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }

        /**
         * The message alone, shown without a title.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Whether back and a touch outside close the dialog; they don't unless this is set.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * The text of the single button (type 1).
         */
        public void setButtonText(String text) {
            this.firstButtonText = text;
        }

        /**
         * The texts of the left and the right button (type 5).
         */
        public void setButtonTexts(String firstText, String secondText) {
            this.firstButtonText = firstText;
            this.secondButtonText = secondText;
        }

        /**
         * The single button of type 1, or the left button of type 5.
         */
        public void setOnFirstButtonClickListener(DialogInterface.OnClickListener listener) {
            this.firstButtonListener = listener;
        }

        /**
         * The confirming button: the right button of type 5, the update button of type 3.
         */
        public void setOnSecondButtonClickListener(DialogInterface.OnClickListener listener) {
            this.secondButtonListener = listener;
        }

        /**
         * The button of types 2 and 6.
         */
        public void setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonListener = listener;
        }

        /**
         * The three advice texts of type 7.
         */
        public void setChunYuData(String sleepLen, String asleep, String deep) {
            this.sleepLen = sleepLen;
            this.asleep = asleep;
            this.deep = deep;
        }

        public AlertDialogHelper create() {
            // Each call builds a new dialog and new views; buttons read the dialog field when
            // clicked.
            dialog = new AlertDialogHelper(context);
            dialog.setContentView(createContent());
            // Back and outside touches both follow one flag, false unless setCancelable(true) was
            // called.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * The last dialog create() made.
         */
        public AlertDialogHelper getDialog() {
            return dialog;
        }

        /**
         * Type 3: hides the buttons and shows the download progress, also on a dialog already shown.
         */
        public void showProgress() {
            // The flag is set first so that a later create() honours it as well.
            progressShown = true;
            if (buttonBar != null) {
                buttonBar.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        public ProgressView getProgressView() {
            return progressView;
        }

        private View createContent() {
            // The 20dp padding is reused as the progress bar's vertical margins.
            int padding = CommonUtils.dpToPx(context, 20F);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, CommonUtils.dpToPx(context, 10F));
            GradientDrawable background = new GradientDrawable();
            // The window is transparent, so this opaque 10dp rounded fill is the dialog's visible
            // shape.
            background.setColor(0xFF252533);
            background.setCornerRadius(CommonUtils.dpToPx(context, 10F));
            root.setBackground(background);

            switch (type) {
                case 3:
                    // Type 3 uses fixed title and message strings and ignores setTitleAndMessage
                    // and setMessage.
                    addTitle(root, context.getString(R.string.title_app_update));
                    addMessage(root, context.getString(R.string.tip_app_update));
                    progressView = new ProgressView(context);
                    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    progressParams.setMargins(0, padding, 0, padding / 2);
                    progressView.setLayoutParams(progressParams);
                    progressView.setVisibility(progressShown ? View.VISIBLE : View.GONE);
                    root.addView(progressView);
                    // The update button starts the download and keeps the dialog open for the
                    // progress.
                    buttonBar = addButtons(root, null, null,
                            context.getString(R.string.text_update_now), secondButtonListener, false);
                    // The bar and the progress are always opposite: one visible, the other gone.
                    buttonBar.setVisibility(progressShown ? View.GONE : View.VISIBLE);
                    break;
                case 5:
                    addTitle(root, title);
                    addMessage(root, message);
                    // Unset texts fall back to cancel on the left and confirm on the right.
                    buttonBar = addButtons(root,
                            firstButtonText != null ? firstButtonText : context.getString(R.string.tv_cancel), firstButtonListener,
                            secondButtonText != null ? secondButtonText : context.getString(R.string.tv_confirm), secondButtonListener,
                            true);
                    break;
                case 6:
                    // Fixed message and button text; only positiveButtonListener comes from the
                    // caller.
                    addMessage(root, context.getString(R.string.tip_start_record));
                    buttonBar = addButtons(root, null, null,
                            context.getString(R.string.text_start_record), positiveButtonListener, true);
                    break;
                case 7:
                    addTitle(root, context.getString(R.string.title_sleep_advice));
                    addAdvice(root, context.getString(R.string.text_advice_sleep_len), sleepLen);
                    addAdvice(root, context.getString(R.string.text_advice_asleep), asleep);
                    addAdvice(root, context.getString(R.string.text_advice_deep), deep);
                    // No listener, so the button only dismisses the dialog.
                    buttonBar = addButtons(root, null, null,
                            context.getString(R.string.text_got_it), null, true);
                    break;
                case 2:
                    addTitle(root, title);
                    addMessage(root, message);
                    // The button text is always confirm; setButtonText does not apply to type 2.
                    buttonBar = addButtons(root, null, null,
                            context.getString(R.string.tv_confirm), positiveButtonListener, true);
                    break;
                case 1:
                // Any other type, such as 4, gets the type 1 layout.
                default:
                    addTitle(root, title);
                    addMessage(root, message);
                    buttonBar = addButtons(root, null, null,
                            firstButtonText != null ? firstButtonText : context.getString(R.string.text_got_it),
                            firstButtonListener, true);
                    break;
            }
            return root;
        }

        private void addTitle(LinearLayout root, String text) {
            // A null or empty title adds no view, so setMessage alone shows a message without a
            // title.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView titleView = new TextView(context);
            titleView.setText(text);
            titleView.setTextColor(context.getResources().getColor(R.color.white));
            // The single-argument setTextSize uses sp, so 18 scales with the user's font size.
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, CommonUtils.dpToPx(context, 12F));
            root.addView(titleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        private void addMessage(LinearLayout root, String text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView messageView = new TextView(context);
            messageView.setText(text);
            messageView.setTextColor(context.getResources().getColor(R.color.white_half));
            messageView.setTextSize(15);
            messageView.setGravity(Gravity.CENTER);
            messageView.setLineSpacing(0, 1.2F);
            root.addView(messageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        private void addAdvice(LinearLayout root, String label, String text) {
            // An empty text skips its label too, so missing advice leaves no orphan heading.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(context.getResources().getColor(R.color.purple_3));
            labelView.setTextSize(15);
            labelView.setPadding(0, CommonUtils.dpToPx(context, 8F), 0, CommonUtils.dpToPx(context, 4F));
            root.addView(labelView);
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(context.getResources().getColor(R.color.white_half));
            textView.setTextSize(14);
            textView.setLineSpacing(0, 1.2F);
            root.addView(textView);
        }

        /**
         * A row of one or two buttons; a null first text leaves only the second. With dismiss,
         * a click closes the dialog before the listener runs.
         */
        private View addButtons(LinearLayout root, String firstText, DialogInterface.OnClickListener firstListener,
                                String secondText, DialogInterface.OnClickListener secondListener, boolean dismiss) {
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            barParams.setMargins(0, CommonUtils.dpToPx(context, 16F), 0, 0);
            root.addView(bar, barParams);
            // A null first text leaves a single button, which fills the row by its weight.
            if (firstText != null) {
                // The left button reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE as the
                // listener's which.
                bar.addView(createButton(firstText, R.color.white_half, firstListener,
                        DialogInterface.BUTTON_NEGATIVE, dismiss));
            }
            bar.addView(createButton(secondText, R.color.purple_3, secondListener,
                    DialogInterface.BUTTON_POSITIVE, dismiss));
            return bar;
        }

        private TextView createButton(String text, int colorRes, final DialogInterface.OnClickListener listener,
                                      final int which, final boolean dismiss) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(context.getResources().getColor(colorRes));
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives each button an equal share of the row, 44dp high.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, CommonUtils.dpToPx(context, 44F), 1F));
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismiss) {
                        // Dismissing comes before the listener, so the listener receives an
                        // already dismissed dialog; type 3 passes dismiss false to stay open for
                        // the progress.
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        // The dialog handed over is whatever create() stored last.
                        listener.onClick(dialog, which);
                    }
                }
            });
            return button;
        }
    }
}
