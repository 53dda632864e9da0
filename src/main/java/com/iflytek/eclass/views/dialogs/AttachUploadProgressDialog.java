/*
 * AttachUploadProgressDialog is a title plus a left and a right button, each sending its tap to an
 * optional DialogInterface listener with which set to 0 or 1. The views are found in the
 * constructor, so the setters can be called before show. A button with no listener just dismisses
 * the dialog. A button that has a listener leaves closing to that listener.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class AttachUploadProgressDialog extends Dialog implements View.OnClickListener {

    private TextView chooseTitle;
    private Button chooseLeftButton;
    private Button chooseRightButton;

    private String mTitle;
    private String mLeftText;
    private String mRightText;

    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;

    private boolean singleButtonFlag = false;


    public AttachUploadProgressDialog(Context context) {
        super(context,R.style.DialogUtil);
        setContentView(R.layout.dialog_choose);
        chooseTitle = (TextView) findViewById(R.id.title);
        chooseLeftButton = (Button) findViewById(R.id.left);
        chooseRightButton = (Button) findViewById(R.id.right);
        chooseLeftButton.setOnClickListener(this);
        chooseRightButton.setOnClickListener(this);
    }

    public void setTitle(String title){
        mTitle=title;
        chooseTitle.setText(mTitle);
    }

    public void setButtonLeft(String text,DialogInterface.OnClickListener l){
        mLeftText=text;
        chooseLeftButton.setText(mLeftText);
        leftListener=l;
    }

    public  void setButtonRight(String text,DialogInterface.OnClickListener l){
        mRightText=text;
        chooseRightButton.setText(mRightText);
        rightListener=l;
    }

    /**
     * The left button and the divider are hidden together, so the right button stands alone.
     * Passing false restores both.
     */
    public void setSingleButtonMode(boolean single){
        singleButtonFlag=single;
        if(singleButtonFlag){
            chooseLeftButton.setVisibility(View.GONE);
            findViewById(R.id.btn_divider).setVisibility(View.GONE);
        }else{
            chooseLeftButton.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                            // With a listener set, the dialog stays open unless the listener
                            // dismisses it.
                            if(leftListener!=null){
                                leftListener.onClick(this,0);
                            }else{
                                dismiss();
                            }
                break;

            case R.id.right:{
                if(rightListener!=null){
                    rightListener.onClick(this,1);
                }else{
                    dismiss();
                }
                break;
            }

        }
    }
}
