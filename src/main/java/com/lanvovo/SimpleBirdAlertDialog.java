/*
 * Modal dialog that shows a BirdPopup with the given text, coloured from a theme and a slightly
 * darker variant of it. Closing the popup dismisses the dialog, and touching outside it does
 * nothing.
 */
package com.lanvovo;

import android.content.Context;

import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.CustomDialog;

public class SimpleBirdAlertDialog extends CustomDialog {

    private class Popup extends BirdPopup {

        CenteredTextButton okButton;

        public Popup( Context context, String text, ColorStruct theme, int design ){
            super( context, text );

            // The variant is the theme shifted by -0.1 and serves as the design's second colour.
            ColorStruct variant = theme.addOffset( -.1f );
            setDesign( design, theme.color(), variant.color(), false );
        }

        @Override
        public void close() {
            SimpleBirdAlertDialog.this.dismiss();
        }

        @Override
        public int buttonHeight() {
            return 0;
        }
    }

    public SimpleBirdAlertDialog( Context context, String text, ColorStruct theme, int design ){
        super( context );
        setCanceledOnTouchOutside( false );
        setContentView( new Popup( context, text, theme, design ) );
    }
}
