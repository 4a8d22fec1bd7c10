/*
 * Runs a GIF and sticker search against the Giphy web API and lets the user download one result
 * and hand it back as a sticker. Every load goes through getDataForNet, which requests whatever
 * URL is in uriList. Its reply is parsed on the main thread by jsonAnalysis into dataBeans, which
 * initRecycler then binds to the grid. Search, tab switches, pull-to-refresh and scrolling to the
 * end each rebuild uri or uriList before calling it. A download saves the file under a fixed
 * folder, and the Use button later rebuilds that same path to build a GifStickerRes for
 * GifSwap.resList.
 */
package video.effect.onetouch.maker.trend.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.bean.JsonData;
import video.effect.onetouch.maker.trend.progressbar.CustomProgress;
import video.effect.onetouch.maker.trend.utils.GifSwap;
import video.effect.onetouch.maker.trend.widgets.adapters.SearchGiphyAdapter;

public class GiphyActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private SearchGiphyAdapter adapter;
    private File file;
    private String dir;
    private List<GifStickerRes> list = new ArrayList<>();
    private TextView tv_meme;
    private TextView tv_stk;
    private EditText et_entry;
    private GridLayoutManager layoutManager;
    private RelativeLayout not_fount;
    private RelativeLayout fl_recyler;
    private ImageView iv_net_icon;
    private TextView tv_net_icon;
    private Button btn_net_icon;
    private OkHttpClient client;
    private Request request;
    private Gson gson;
    private JsonData jsonData;
    private List<JsonData.DataBean> dataBeans;
    private CustomProgress customProgress;
    private SwipeRefreshLayout refreshLayout;
    private int addNew=24;//每次新加数据的条数
    private String keyWord="cat";
    private String selectionPattern="gifs";
    /**
     * Ends with "&limit=" so that appending addNew gives the page size. Scrolling appends
     * "&offset=N" to it to ask for later pages.
     */
    private String uri="http://api.giphy.com/v1/"+selectionPattern+"/search?q="+keyWord+"&api_key=YOUR_GIPHY_API_KEY&limit=";
    /**
     * URL of the latest request. getDataForNet reads it, and onScrolled compares against it so
     * that the same offset is not asked for twice.
     */
    private String uriList=uri+addNew;
    public static final int Giphy_STICKER_RESULT = 0x1002;
    private FrameLayout giphy_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giphy);
        adapter = new SearchGiphyAdapter(this);
        findView();
        initRefreshLayout();
        checkNetWork();
        getDataForNet();
        // When the device reports no connected network, the grid is replaced by the no-network
        // icon, text and Retry button. The request started just above still runs.
        if (!checkNetWork()){
            recyclerView.setVisibility(View.GONE);
            iv_net_icon.setVisibility(View.VISIBLE);
            tv_net_icon.setVisibility(View.VISIBLE);
            btn_net_icon.setVisibility(View.VISIBLE);

        }
    }
    //配置下拉刷新
    private void initRefreshLayout() {

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //设置监听
        refreshLayout.setOnRefreshListener(this);
    }
    @Override
    public void onRefresh() {

        //自动刷新
        refreshLayout.setRefreshing(true);
        //数据清空
        adapter.resetDatas();
        // Dropping any "&offset" makes the reply report offset 0, so jsonAnalysis replaces the
        // list instead of appending to it.
        uriList = uri + addNew;
        getDataForNet();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //结束刷新
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
    /**
     * Created on the main thread with this activity, so everything posted to it, including the
     * network replies, runs on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //检查网络状态
    private  boolean checkNetWork(){
        // Returns true only when there is an active network and it reports itself connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {

            return  true;
        } else {

            return false;
        }
    }

    private void findView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        not_fount = (RelativeLayout) findViewById(R.id.not_fount);
        fl_recyler = (RelativeLayout) findViewById(R.id.fl_recyler);
        iv_net_icon = (ImageView) findViewById(R.id.iv_net_icon);
        tv_net_icon = (TextView) findViewById(R.id.tv_net_icon);
        btn_net_icon = (Button) findViewById(R.id.btn_net_icon);
        // Retry reloads whatever uriList currently holds, so after a failed next-page request it
        // asks for that same page again.
        btn_net_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetWork()) {
                    getDataForNet();
                }
            }
        });
        tv_stk = (TextView)findViewById(R.id.tv_stk);
        tv_meme =(TextView)findViewById(R.id.tv_meme);
        et_entry = (EditText)findViewById(R.id.et_entry);
        et_entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView aTextView, int actionId, KeyEvent e) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Uri.encode percent-encodes the typed text; for example "funny cat"
                        // becomes "funny%20cat". uri is rebuilt as well as uriList, because
                        // onScrolled builds later pages from uri.
                        keyWord = Uri.encode(String.valueOf(et_entry.getText()));
                        uri="http://api.giphy.com/v1/"+selectionPattern+"/search?q="+keyWord+"&api_key=YOUR_GIPHY_API_KEY&limit=";
                        uriList=uri+addNew;
                        getDataForNet();
                        break;
                }
                // Returning false leaves the key event unconsumed, so the editor still does its
                // default handling.
                return false;
            }
        });

        //表情选项集
        tv_stk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                tv_meme.setTextColor(Color.parseColor("#CACACA"));
                tv_stk.setTextColor(Color.parseColor("#FF00CA"));
                // Switches the endpoint path to stickers but keeps the current keyword, and
                // reloads from the first page. The two tabs swap text colours so that only one is
                // highlighted.
                selectionPattern = "stickers";
                uri="http://api.giphy.com/v1/"+selectionPattern+"/search?q="+keyWord+"&api_key=YOUR_GIPHY_API_KEY&limit=";
                uriList=uri+addNew;
                getDataForNet();

            }
        });
        tv_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                tv_meme.setTextColor(Color.parseColor("#FF00CA"));
                tv_stk.setTextColor(Color.parseColor("#CACACA"));
                selectionPattern = "gifs";
                uri="http://api.giphy.com/v1/"+selectionPattern+"/search?q="+keyWord+"&api_key=YOUR_GIPHY_API_KEY&limit=";
                uriList=uri+addNew;
                getDataForNet();

            }
        });
        giphy_back = (FrameLayout) findViewById(R.id.giphy_back);
        giphy_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

    }
    private List<JsonData.DataBean> getDatas(int lastCount,int pageSize){
        List<JsonData.DataBean> datas = new ArrayList<>();
        for(int i = lastCount;i<pageSize;i++){
            if(i < dataBeans.size()){
                datas.add(dataBeans.get(i));
            }
        }
        return datas;
    }
    /**
     * Runs after every reply. It hands the merged dataBeans to the adapter, sets a three-column
     * grid, and wires the scroll, download and use callbacks.
     */
    private void initRecycler() {
        adapter.setDataBeans(dataBeans);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the end of the list the next addNew results are asked for, once per offset.
                String next = uri + addNew + "&offset=" + dataBeans.size();
                // Loads the next page only when scrolling down and the grid cannot scroll further,
                // fewer items are held than total_count, and this offset has not been requested
                // yet. For example, with 24 of 100 held, next ends in "&offset=24". After that
                // request uriList equals next, so further scroll events at the end do nothing
                // until the list grows.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && dataBeans.size() < jsonData.getPagination().getTotal_count() && !next.equals(uriList)) {
                    uriList = next;
                    getDataForNet();
                }
            }
        });
        //下载
        adapter.buttonSetOnclick(new SearchGiphyAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int position, final SearchGiphyAdapter.MyHolder holder) {
                // Files are named "<id>_<position>.gif" in this folder. The Use handler below
                // rebuilds exactly this name to find the download.
                dir = Environment.getExternalStorageDirectory().toString() + "/youpai/gif/";
                file = new File(dir);
                if (!file.exists()) {
                    file.mkdir();
                }
                String savePath = dir+dataBeans.get(position).getId()+"_"+position+".gif";
                // The path is resolved canonically and nothing is downloaded if it lands outside
                // dir, for example when an id carries "../" segments.
                if (!isInsideDir(dir, new File(savePath))) {
                    return;
                }
                RequestParams params = new RequestParams(dataBeans.get(position).getImages().getFixed_width_small().getUrl());
                params.setSaveFilePath(savePath);
                params.setAutoRename(true);
                // Downloads the fixed_width_small rendition. The callbacks swap the row's Download
                // button for its progress bar and reveal Use on success.
                x.http().get(params, new ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {
                        holder.btn_download.setVisibility(View.GONE);
                        holder.progress_bar.setVisibility(View.VISIBLE);
                        customProgress = holder.progress_bar;
                    }

                    // Progress is a whole percent: 512 of 2048 bytes gives 512*100/2048 = 25.
                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        //当前进度
                        customProgress.setmProgress((int) ((current * 100 / total)));
                        customProgress.setmProgress((int) ((current * 100 / total)));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Use becomes visible only after the file has been saved, which is what
                        // the Use handler depends on to find it.
                        holder.btn_use.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // On failure the Download button returns so the user can try again.
                        // onFinished still hides the progress bar.
                        holder.btn_download.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        holder.progress_bar.setVisibility(View.GONE);
                    }
                });
            }
        });

        //使用
        adapter.buttonSetOnclick(new SearchGiphyAdapter.ButtonUse() {
            @Override
            public void onclick(View view, final int position, final SearchGiphyAdapter.MyHolder holder) {
               // The sticker's item size is one sixth of the screen width, rounded; on a 1080 px
               // screen that is 180.
               int w = Math.round(ScreenInfoUtil.getScreenWidth(getApplicationContext())/6f);
                String gifDir = Environment.getExternalStorageDirectory().toString() + "/youpai/gif/";
                // Must match savePath in the download handler, or the sticker would point at a
                // file that was never written.
                String gifPath = gifDir + dataBeans.get(position).getId() + "_"+position+".gif";
                File file = new File(gifPath);
                if (!isInsideDir(gifDir, file)) {
                    return;
                }

                String absolutePath = file.getAbsolutePath();
                GifStickerRes gifItemInfo = new GifStickerRes();
                gifItemInfo.setContext(getApplicationContext());
                gifItemInfo.setName(position+".gif");
                gifItemInfo.setGifName("giphy_"+position+".gif");
                gifItemInfo.setGifPath(absolutePath);
                gifItemInfo.setIconType(BaseRes.LocationType.CACHE);
                gifItemInfo.setIconFileName(absolutePath);
                gifItemInfo.setItemSize(w);
                // The shared list is cleared first so that only the one chosen sticker is handed
                // on.
                list.clear();
                list.add(gifItemInfo);
                // A fresh copy is published through GifSwap.resList, and the activity closes right
                // after so the caller can pick it up.
                GifSwap.resList = new ArrayList<>(list);
                GiphyActivity.this.finish();
            }

        });
        adapter.notifyDataSetChanged();


    }
    //网络请求
    private void getDataForNet() {
        // A new client with 5-second connect and read timeouts is built on each call. enqueue runs
        // the request off the main thread and calls back there too.
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        // The URL is taken from uriList at call time, so every caller sets uriList before calling.
        request = new Request.Builder().url(uriList).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request shows the no-network views with their Retry
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.GONE);
                        iv_net_icon.setVisibility(View.VISIBLE);
                        tv_net_icon.setVisibility(View.VISIBLE);
                        btn_net_icon.setVisibility(View.VISIBLE);
                    }
                });
                if (e instanceof SocketTimeoutException) {
                }
                if (e instanceof ConnectException) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that is not successful is only closed, so the screen keeps whatever it
                // showed before.
                if (response.isSuccessful()) {
                    // The body is read on the network thread; parsing and view changes are posted
                    // to the main thread through handler.
                    final String stringJson = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //解析json数据
                            jsonAnalysis(stringJson);
                            initRecycler();
                            // Jumps to the first item of the page just added; a fresh search or
                            // refresh has offset 0 and goes back to the top.
                            recyclerView.scrollToPosition(jsonData.getPagination().getOffset());
                            // The grid is shown only when the search matched something and the
                            // meta message is not "User Not Found". Otherwise not_fount replaces
                            // the list area.
                            if (jsonData.getPagination().getTotal_count() != 0 && !jsonData.getMeta().getMsg().equals("User Not Found"))
                            {
                                not_fount.setVisibility(View.GONE);
                                fl_recyler.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                iv_net_icon.setVisibility(View.GONE);
                                tv_net_icon.setVisibility(View.GONE);
                                btn_net_icon.setVisibility(View.GONE);
                            }
                            else
                            {
                                not_fount.setVisibility(View.VISIBLE);
                                fl_recyler.setVisibility(View.GONE);
                            }

                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }
    /**
     * Adding the separator before the prefix test stops a sibling such as ".../gif2/a.gif" from
     * matching ".../gif". Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String base, File target) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    //解析json数据
    private void jsonAnalysis(String stringJson) {
        if (stringJson != null) {
            gson = new Gson();
            // Keeps the list already shown so that a later page can be appended to it rather than
            // replacing it.
            List<JsonData.DataBean> shown = dataBeans;
            jsonData = gson.fromJson(stringJson, JsonData.class);
            dataBeans = jsonData.getData();
            // A later page comes after the results already shown.
            if (jsonData.getPagination().getOffset() > 0 && shown != null) {
                // For example, 24 shown and a reply at offset 24 with 24 items leaves dataBeans
                // holding 48. A reply with offset 0 replaces the list outright.
                shown.addAll(dataBeans);
                dataBeans = shown;
            }
        }
    }
}
