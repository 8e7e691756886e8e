/*
 * Shows a community screen with two panes that a radio group switches between: an activity pane
 * holding three ActivityView lists, and a WebView that loads a forum page. onActivityCreated finds
 * the views, makes this fragment the listener for all three lists and configures the WebView. It
 * then checks the activity button, which fires onCheckedChanged and sets the starting visibility.
 * initData fills the lists with locally built sample beans and starts the page load. The WebView
 * client reads the radio group's checked id, so progress and error feedback appear only while the
 * web pane is selected.
 */
package com.quarirex.fmm.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.ActivityBean;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.view.ActivityView;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
        ActivityView.onItemClickListener {
    private static final String TAG = "CommunityFragment";
    /**
     * mActivityLayout is the container shown and hidden opposite mWebView; mView is the inflated
     * root handed back to the framework.
     */
    private View mView, mActivityLayout;
    private RadioGroup mRadioGroup;
    private ActivityView awardsActView, surveyActView, voteActView;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_community, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups happen here rather than in onCreateView because getView() returns the root only
        // after onCreateView has returned it.
        mActivityLayout = getView().findViewById(R.id.activity_layout);
        awardsActView = (ActivityView) getView().findViewById(R.id.awards_act);
        surveyActView = (ActivityView) getView().findViewById(R.id.survey_act);
        voteActView = (ActivityView) getView().findViewById(R.id.vote_act);
        awardsActView.setListener(this);
        surveyActView.setListener(this);
        voteActView.setListener(this);

        mWebView = (WebView) getView().findViewById(R.id.community_web);
        initWebView();

        mRadioGroup = (RadioGroup) getView().findViewById(R.id.community_rg);
        // The listener is attached before check() so that checking the activity button runs
        // onCheckedChanged and hides the WebView from the start.
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.check(R.id.activity_rb);
        // initData runs only after mRadioGroup is assigned, because the WebView callbacks started
        // by its loadUrl read the radio group.
        initData();
    }

    private void initWebView() {
        // These settings must be in place before initData calls loadUrl, so the first page already
        // loads with JavaScript and the wide viewport.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应内容
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // The custom client keeps followed links inside this view and drives the progress dialog
        // and error toast.
        mWebView.setWebViewClient(new MyWebViewClient());

    }

    private void initData() {
        List<ActivityBean> actAwards = new ArrayList<ActivityBean>();
        // Builds sample data: 2 award, 3 survey and 5 vote beans, typed "1", "2" and "3". Status
        // alternates with i % 2, so the surveys at i = 0, 1, 2 get "0", "1", "0".
        for (int i = 0; i < 2; i++) {
            ActivityBean bean = new ActivityBean();
            bean.type = "1";
            bean.actName = "activity_name_awards_" + i;
            bean.status = String.valueOf(i % 2);
            actAwards.add(bean);
        }
        List<ActivityBean> actSurveys = new ArrayList<ActivityBean>();
        for (int i = 0; i < 3; i++) {
            ActivityBean bean = new ActivityBean();
            bean.type = "2";
            bean.actName = "activity_name_surveys_" + i;
            bean.status = String.valueOf(i % 2);
            actSurveys.add(bean);
        }
        List<ActivityBean> actVotes = new ArrayList<ActivityBean>();
        for (int i = 0; i < 5; i++) {
            ActivityBean bean = new ActivityBean();
            bean.type = "3";
            bean.actName = "activity_name_votes_" + i;
            bean.status = String.valueOf(i % 2);
            actVotes.add(bean);
        }
        awardsActView.setData(actAwards);
        surveyActView.setData(actSurveys);
        voteActView.setData(actVotes);
        mWebView.loadUrl("http://bbs.ifeng.com/");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves both panes' visibility unchanged.
        switch (checkedId) {
        case R.id.activity_rb:
            mActivityLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            break;

        case R.id.community_rb:
            mActivityLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void onItemClick(ActivityBean item) {
        // Both list callbacks only log, so tapping an item or its more entry opens nothing.
        Log.d(TAG, "onItemClick");
    }

    @Override
    public void onMoreClick(String type) {
        Log.d(TAG, "onMoreClick");
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Progress shows only on the web pane, so the background load that starts while the
            // activity pane is visible stays silent.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.community_rb) {
                CommonHelper.showProgress(getActivity(), R.string.isLoading);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closed without checking the pane, so a dialog opened on the web pane is still
            // dismissed if the user switches panes during the load.
            CommonHelper.closeProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Same check as onPageStarted: a failed background load is not reported while the
            // activity pane is showing.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.community_rb) {
                ToastUtils.showLong(getActivity(), R.string.load_fail);
            }
        }
    }

}
