/*
 * Plain confirm-or-cancel exit dialog with no ad content. The Builder inflates one fixed layout
 * and wires two buttons. Confirming dismisses the dialog and then exits the game through the base
 * class; cancelling only dismisses it.
 */
package com.jalnoren.plugin.shutdown.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.jalnoren.plugin.shutdown.R;

/**
 * 描述：默认退屏
 */

public class DefaultExitDialog extends BaseExitDialog {
    DefaultExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DefaultExitDialog build() {
            final DefaultExitDialog dialog = new DefaultExitDialog(context, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_exit_default);
            dialog.findViewById(R.id.tv_exit_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first runs the base close steps (animation, ExitState re-enable,
                    // sound release) before the app exits.
                    dialog.dismiss();
                    BaseExitDialog.exitGame();
                }
            });

            dialog.findViewById(R.id.tv_exit_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }

    }
}
