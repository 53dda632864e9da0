/*
 * Bundles an IXListView with the CloudDiskFileAdapter and the record list it shows, plus a current
 * position and an empty flag. The constructor fills only the view, adapter and list; currenPos
 * starts at 0 and isEmpty at false until their setters change them. getDatas hands back the stored
 * list reference itself, so changes made through it reach every other holder of that list.
 */
package com.iflytek.clouddisk.bean;

import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.iflytek.clouddisk.adapter.CloudDiskFileAdapter;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;

import java.util.List;

public class CloudDiskFileBean {
    private IXListView ixListView;
    private CloudDiskFileAdapter adapter;
    private List<IflytekFileRecordWraper> datas;
    private int currenPos;
    private boolean isEmpty;

    public CloudDiskFileBean(IXListView iXListView, CloudDiskFileAdapter cloudDiskFileAdapter, List<IflytekFileRecordWraper> datas) {
        this.ixListView = iXListView;
        this.adapter = cloudDiskFileAdapter;
        this.datas = datas;
    }

    public IXListView getIxListView() {
        return ixListView;
    }

    public void setIxListView(IXListView ixListView) {
        this.ixListView = ixListView;
    }

    public CloudDiskFileAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CloudDiskFileAdapter adapter) {
        this.adapter = adapter;
    }

    public List<IflytekFileRecordWraper> getDatas() {
        return datas;
    }

    public void setDatas(List<IflytekFileRecordWraper> datas) {
        this.datas = datas;
    }

    public int getCurrenPos() {
        return currenPos;
    }

    public void setCurrenPos(int currenPos) {
        this.currenPos = currenPos;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    /**
     * Lists only the view, adapter and list; currenPos and isEmpty never appear in the output.
     */
    @Override
    public String toString() {
        return "CloudDiskFileBean{" +
                "ixListView=" + ixListView +
                ", adapter=" + adapter +
                ", datas=" + datas +
                '}';
    }
}
