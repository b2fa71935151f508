/*
 * Screen started by StatCrashHandler after an uncaught exception, offering two buttons: the left
 * one simply closes it, the right one uploads user-action data through StatModel while a
 * non-cancellable spinner is shown, then toasts the result and finishes. The upload's Disposable
 * is kept in a CompositeDisposable that is cleared in onDestroy.
 */
package com.ralvalor.statics.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalor.statics.R;
import com.ralvalor.statics.http.StatModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DialogActivity extends AppCompatActivity{
    private TextView dialog_left_btn;
    private TextView dialog_right_btn;
    /**
     * Created lazily by addCompositeDisposable, so it stays null if no upload was started.
     */
    protected CompositeDisposable compositeDisposable ;


    StatModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_item_dialog_exit);
        dialog_left_btn = findViewById(R.id.dialog_left_btn);
        dialog_right_btn =  findViewById(R.id.dialog_right_btn);
        // A fresh StatModel is made for each activity instance.
        model =  new StatModel();
        dialog_left_btn.setOnClickListener(v -> finish());

       dialog_right_btn.setOnClickListener(v -> sendToServer());
    }

    private void sendToServer() {
       final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
        // Back key and outside taps are both disabled, so the spinner only goes away from one of
        // the upload callbacks below.
        dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        dialog.setTitle("提示");
        dialog.show();
        // Each callback dismisses the dialog before calling finish, so the activity does not close
        // with the spinner still attached.
        Disposable disposable = model.uploadUserActionInfo(new StatModel.UploadCallback() {
            @Override
            public void onUploadSuccess() {
                dialog.dismiss();
                Toast.makeText(DialogActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onUploadFail() {
                dialog.dismiss();
                Toast.makeText(DialogActivity.this,"上传失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // The null check covers a call that yields no Disposable; then nothing is tracked for
        // disposal.
        if(disposable != null){
            addCompositeDisposable(disposable);
        }

    }

    /**
     * 添加disposable到compositeDisposable
     * @param disposable
     */
    public void addCompositeDisposable(Disposable disposable){
        // Lazily created so callers can add before any container exists.
        if(compositeDisposable == null){
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }
    /**
     * 清除compositeDisposable
     */
    public void clearCompositeDisposable(){
        if(compositeDisposable != null){
            compositeDisposable.clear();
        }
    }
    @Override
    protected void onDestroy() {
        // Disposes any pending upload subscription when the screen goes away; clear() leaves the
        // container reusable.
        clearCompositeDisposable();
        super.onDestroy();
    }
}
