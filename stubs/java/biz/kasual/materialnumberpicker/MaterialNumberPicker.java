// Stand-in for the library biz.kasual.materialnumberpicker (MaterialNumberPicker), written for
// this project, with only the members the app calls.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int minValue;
        private int maxValue;
        private int defaultValue;
        private Integer backgroundColor;
        private Integer separatorColor;
        private Integer textColor;
        private float textSize;
        private boolean enableFocusability = true;
        private boolean wrapSelectorWheel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int value) {
            minValue = value;
            return this;
        }

        public Builder maxValue(int value) {
            maxValue = value;
            return this;
        }

        public Builder defaultValue(int value) {
            defaultValue = value;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder separatorColor(int color) {
            separatorColor = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** Size in sp. */
        public Builder textSize(float size) {
            textSize = size;
            return this;
        }

        public Builder enableFocusability(boolean enable) {
            enableFocusability = enable;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            wrapSelectorWheel = wrap;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(defaultValue);
            picker.setWrapSelectorWheel(wrapSelectorWheel);
            picker.setDescendantFocusability(enableFocusability
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (backgroundColor != null) {
                picker.setBackgroundColor(backgroundColor);
            }
            // separatorColor is kept but not applied: NumberPicker has no public setter for it.
            if (Build.VERSION.SDK_INT >= 29) {
                // Text colour and size are applied only on API 29 and up, where NumberPicker has
                // public setters for them. Below that level this stub keeps the platform's default
                // look, unlike the library, which styles its picker on every level.
                if (textColor != null) {
                    picker.setTextColor(textColor);
                }
                if (textSize > 0) {
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            textSize, context.getResources().getDisplayMetrics()));
                }
            }
            return picker;
        }
    }
}
