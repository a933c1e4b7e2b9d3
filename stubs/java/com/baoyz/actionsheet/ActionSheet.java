// Stand-in for the library com.baoyz.actionsheet (ActionSheet), written for this project,
// with only the members the app calls. It shows the choices in a plain android.app.AlertDialog.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private AlertDialog dialog;
    private boolean chosen;
    private boolean dismissed;

    private ActionSheet() {
    }

    /**
     * The fragment manager is ignored here, whereas the library adds its sheet as a fragment
     * through it. The sheet returned here is not a fragment and is never added to that manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelButtonTitle = "Cancel";
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles != null ? titles : new String[0];
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            final ActionSheetListener l = listener;
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setItems(otherButtonTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sheet.chosen = true;
                            if (l != null) {
                                l.onOtherButtonClick(sheet, which);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(cancelButtonTitle, null);
            sheet.dialog = builder.create();
            sheet.dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            // Every way of closing ends here once, so the listener hears of it only once.
            sheet.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (sheet.dismissed) {
                        return;
                    }
                    sheet.dismissed = true;
                    if (l != null) {
                        l.onDismiss(sheet, !sheet.chosen);
                    }
                }
            });
            sheet.dialog.show();
            return sheet;
        }
    }
}
