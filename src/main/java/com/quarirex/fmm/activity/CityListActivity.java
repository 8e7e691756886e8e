/*
 * Shows a city picker. initData fetches the city list, filledData gives each city a first-letter
 * key from its pinyin and sorts the list on a worker thread, and mHandler adds the result to mList
 * on the main thread for SortAdapter. Touching a letter on SideBar jumps to that letter's first
 * row. Choosing a city, from the list or the current-location row, writes its id to App.cityId and
 * returns its name under "city" with RESULT_OK.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.SortAdapter;
import com.quarirex.fmm.entity.CityBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CharacterParser;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.PinyinComparator;
import com.quarirex.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter mAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView tvCity;
    private View vCurCity;
    private Gson gson = new Gson();
    private List<CityBean> mList = new ArrayList<CityBean>();

    /**
     * Created as a field while the activity is built on the main thread, so messages sent from the
     * worker thread are handled on the main thread, where views can be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The sorted cities join the adapter's list here, on the main thread, with the
            // notification that follows.
            mList.addAll((List<CityBean>) msg.obj);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citylist);
        initTitleBar(R.string.select_city);
        initView();
        initData();
    }

    private void initView() {
        vCurCity = findViewById(R.id.cur_city_ll);
        vCurCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current-location row acts only when App.curLocCity equals a loaded city name
                // exactly; before the list arrives, or when nothing matches, the tap does nothing.
                for (CityBean item : mList) {
                    if (App.curLocCity.equals(item.cityName)) {
                        App.cityId = item.id;
                        Intent data = new Intent();
                        data.putExtra("city", item.cityName);
                        CityListActivity.this.setResult(Activity.RESULT_OK, data);
                        CityListActivity.this.finish();
                    }
                }
            }
        });

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        tvCity = (TextView) findViewById(R.id.city_tv);
        // The header shows the located city name held in App.curLocCity.
        tvCity.setText(App.curLocCity);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no city has that letter, so the list keeps its position.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.listview);
        sortListView.setOnItemClickListener(this);
        mAdapter = new SortAdapter(this, mList);
        sortListView.setAdapter(mAdapter);
    }

    private void filledData(final List<CityBean> list) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 汉字转换成拼音
                for (CityBean bean : list) {
                    // The key is the first character of the pinyin string in upper case. A city
                    // whose pinyin starts with b gets the key B, and any non-letter first
                    // character gives #.
                    String sortString = characterParser.getSelling(bean.cityName).substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        bean.sortLetters = sortString.toUpperCase();
                    } else {
                        bean.sortLetters = "#";
                    }
                }
                // 根据a-z进行排序源数据
                Collections.sort(list, pinyinComparator);
                // The sorted list travels to mHandler as msg.obj, since mList and the adapter are
                // changed only on the main thread.
                mHandler.obtainMessage(0, list).sendToTarget();
            }
        }).start();

    }

    private void initData() {
        CommonHelper.showProgress(this, R.string.isLoading);
        // The progress dialog closes as soon as any reply arrives. Only a non-null body whose
        // "data" array holds at least one city goes on to sorting.
        NetWorkManager.getInstance().getCitys(1, 10000, null, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {

                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        List<CityBean> tempList = gson.fromJson(jo.getString("data"),
                                new TypeToken<List<CityBean>>() {
                        }.getType());
                        if (tempList != null && tempList.size() > 0) {
                            // Cities are appended without clearing, once sorted, so mList only holds
                            // data from this single request made in onCreate.
                            filledData(tempList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one to one onto mList because the adapter was built on it, so the position
        // picks the city directly.
        CityBean bean = mList.get(position);
        App.cityId = bean.id;
        Intent data = new Intent();
        data.putExtra("city", bean.cityName);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }
}
