/*
 * Menu screen with three rows: the job post list, resume management and the collected resume list.
 * main makes this activity the click listener for all three, and onClick starts the matching
 * activity by view id.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

public class JobManagerActivity extends BaseActivity implements View.OnClickListener{

    //岗位列表
    private LinearLayout mList,manager,mApprove;
    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("企业管理");

        mList = (LinearLayout) findViewById(R.id.person_list);
        manager = (LinearLayout) findViewById(R.id.manager);
        mApprove = (LinearLayout) findViewById(R.id.person_approve);


        mList.setOnClickListener(this);
        manager.setOnClickListener(this);
        mApprove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so each row opens only its own screen. Clicks on
        // any other view do nothing.
        switch (v.getId()) {
            case R.id.person_list:
                startActivity(new Intent(JobManagerActivity.this, JobPostManageActivity.class));
                break;
            case R.id.person_approve:
                startActivity(new Intent(JobManagerActivity.this, JobCVCollectionListActivity.class));
                break;
            case R.id.manager:
                startActivity(new Intent(JobManagerActivity.this, JobCVManageActivity.class));
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.job_manager_activity;
    }
}
