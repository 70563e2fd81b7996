/*
 * Button that builds its own state-list background from XML attributes. The constructor reads an
 * unpressed image, a pressed image and a pressed-image alpha into a ButtonStateData.
 * setStateBackground maps those drawables onto the pressed, focused, enabled and default states,
 * and onDraw reapplies the alpha to the pressed and selected drawables before each draw. When only
 * the unpressed image is given, it also serves for the pressed and focused states. Built without
 * attributes, the button gets no background and buttonStateData stays null, which onDraw checks
 * for.
 */
package com.dorbedor.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorbedor.music.R;

public class SelectorButton extends Button {

    /**
     * Null when the button was created without attributes; otherwise holds the drawables and alpha
     * read in the constructor.
     */
    private ButtonStateData buttonStateData;

    public SelectorButton(Context context) {
        this(context, null);
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public SelectorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.SelectorButton);
            if (ta != null) {
                buttonStateData = new ButtonStateData();
                // Alpha from 0 to 255 for the pressed and focused images; the default of 255 makes
                // onDraw leave them untouched.
                buttonStateData.pressed_alpha = ta.getInteger(R.styleable.SelectorButton_pressedImageAlpha, 255);
                int pressedResId = ta.getResourceId(R.styleable.SelectorButton_pressedImage, -1);
                int normalResId = ta.getResourceId(R.styleable.SelectorButton_unpressedImage, -1);
                if (normalResId != -1)
                    buttonStateData.normal = getResources().getDrawable(
                            normalResId);
                // A missing pressed image falls back to the unpressed one, so the button then
                // looks the same whether pressed or not.
                if (pressedResId != -1) {
                    buttonStateData.pressed = getResources().getDrawable(
                            pressedResId);
                    buttonStateData.selected = getResources().getDrawable(
                            pressedResId);
                } else if (normalResId != -1) {
                    buttonStateData.pressed = getResources().getDrawable(
                            normalResId);
                    buttonStateData.selected = getResources().getDrawable(
                            normalResId);
                }
                // setBackground only exists from Jelly Bean (API 16); older releases go through
                // setBackgroundDrawable, which is why the constructor carries the NewApi
                // suppression.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(setStateBackground(buttonStateData));
                } else {
                    setBackground(setStateBackground(buttonStateData));
                }
                // The button must be clickable to enter the pressed state, which is what selects
                // the pressed image.
                setClickable(true);
            }
            ta.recycle();
        }
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so order matters. A pressed,
     * enabled button hits the pressed entry before the enabled-only one can match. EMPTY_STATE_SET
     * comes last and catches every remaining state, such as disabled. For example, state {enabled,
     * focused} fails the first entry because it is not pressed, then matches the second and shows
     * selected.
     */
    public StateListDrawable setStateBackground(ButtonStateData btnState) {
        // 定义背景
        StateListDrawable bg = new StateListDrawable();
        // 背景是按钮常用几种状态的遍历
        bg.addState(View.PRESSED_ENABLED_STATE_SET, btnState.pressed);
        bg.addState(View.ENABLED_FOCUSED_STATE_SET, btnState.selected);
        bg.addState(View.ENABLED_STATE_SET, btnState.normal);
        bg.addState(View.FOCUSED_STATE_SET, btnState.selected);
        bg.addState(View.EMPTY_STATE_SET, btnState.normal);
        return bg;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mutate() gives each drawable its own state, so the alpha change does not reach other
        // drawables loaded from the same resource. An alpha of 128, for instance, draws the
        // pressed image about half transparent.
        if (buttonStateData != null && 255 != buttonStateData.pressed_alpha) {
            buttonStateData.pressed.mutate().setAlpha(
                    buttonStateData.pressed_alpha);
            buttonStateData.selected.mutate().setAlpha(
                    buttonStateData.pressed_alpha);
        }
        super.onDraw(canvas);
    }

    class ButtonStateData {
        Drawable normal;
        Drawable pressed;
        Drawable selected;
        int pressed_alpha = 255;
    }

}
