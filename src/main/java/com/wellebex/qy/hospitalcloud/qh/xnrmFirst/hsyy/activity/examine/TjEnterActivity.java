/*
 * Loads a list of media articles from the server and shows them as a grid of image-and-title cells
 * that open the article detail screen when tapped. fillData starts the flow by calling
 * requestList. A successful response is parsed into MediaArticleListData items, and loadGridView
 * then binds those items to the grid. The same list object backs both the adapter and the click
 * listener, so a tapped position indexes the item that was drawn there.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.examine;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.media.MediaArticleDetail;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.adapter.GridAdapter;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity2;
import com.medutilities.ImageUtils;
import com.medutilities.PixValue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TjEnterActivity extends BaseActivity2 {
    
    /**
     * Assigned in initView, which must run before loadGridView reaches this field.
     */
    private GridView mGridView;
    
    /**
     * The incoming json is ignored. Each call starts a fresh list request, and its result replaces
     * the grid's adapter.
     */
    @Override
    protected void fillData(JSONObject json) {
        requestList();
    }    
    
    /**
     * The data list is captured by both the adapter and the click listener, so it must not be
     * replaced or reordered while the grid is showing it.
     */
    private void loadGridView(final List<MediaArticleListData> data) {
        mGridView.setAdapter(new GridAdapter(mGridView, data) {
            @SuppressLint("NewApi")
            @Override
            protected View getTypedView(int position, int type, ViewGroup parent) {
                // The view is inflated against parent with attachToRoot false, so the parent's
                // layout params are created on it. Because of that, getLayoutParams below returns
                // non-null params that can be edited.
                LinearLayout v = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_item, parent, false);
                v.setBackgroundResource(R.drawable.selector_module_bg_right);                
                v.setGravity(Gravity.CENTER);       
                
                ViewGroup.LayoutParams lp=v.getLayoutParams();
                // The cell height is widthPixels divided by the column count, using integer
                // division. With 1080 and 3 columns each cell is 360 high; with 1000 and 3 columns
                // it is 333.
                lp.height = PixValue.m.widthPixels/mGridView.getNumColumns() ;
                
                return v;
            }

            @Override
            protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
                ImageView image = (ImageView)typedView.findViewById(R.id.knowledge_image);
                TextView text = (TextView)typedView.findViewById(R.id.knowledge_textview); 
                // A null item hides both the image and the title, leaving a blank cell.
                MediaArticleListData mediaArticleListData = (MediaArticleListData)getItem(position);
                if(mediaArticleListData != null){
                    // A reused cell is shown again and its image cleared, so no other item's
                    // picture stays. The image is loaded only when a URL is present. The title is
                    // set either way.
                    image.setVisibility(View.VISIBLE);
                    text.setVisibility(View.VISIBLE);
                    image.setImageDrawable(null);
                    if(mediaArticleListData.getImageUrl() != null){
                        ImageUtils.loadImage(TjEnterActivity.this, mediaArticleListData.getImageUrl(), 0, image);
                    }
                    text.setText(mediaArticleListData.getTitle());
                }else{
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                }
            }
            
        });
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {              
                // The position is used directly on the captured list, which matches the adapter's
                // order.
                MediaArticleListData mediaArticleListData = data.get(position);
                JSONObject json = new JSONObject();
                try {
                    // The article ID is sent as news_id in the JSON string passed to the detail
                    // screen. If put fails, the stack trace is printed and the detail screen opens
                    // with an empty object.
                    json.put("news_id", mediaArticleListData.getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 打开文章详情页面
                openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), json.toString());
            }
        });
    }
    
    @Override
    protected void initView() {
        // The main layout must be added before findViewById, or the grid lookup finds nothing.
        addMainView(R.layout.activity_knowledge_main);
        
        mGridView = (GridView) findViewById(R.id.knowledge_grid);
    }
    
    private void requestList() {
        try {
            // Builds the URL for request code 3088 with an empty parameter object.
            String reqUrl = UrlConfig.getRequestUrl(mThis,
                3088,
                new JSONObject());

            // The annotated success and fail methods receive the response from the request
            // utility, not from direct calls in this class.
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity entity) {
                    System.out.println(entity);
                    // Only a success result reaches the grid. Otherwise the server's own message
                    // is shown and the grid keeps its current contents.
                    if (entity.isSuccessResult()) {
                        JSONObject json = entity.getResponse();
                        List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
                        loadGridView(list);
                    } else {
                        MessageUtils.showMessage(mThis, entity.getMessage());
                    }
                }
                
                @InjectHttpErr
                private void fail(ResponseEntity entity) {
                    // Transport failures show a fixed string resource rather than the server
                    // message.
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, so the grid
            // stays as it was.
            e.printStackTrace();
        }
    }
}
