/*
 * Loads an article by passing the data the screen was opened with as request 3089's parameters,
 * then writes the answer's title and text into the layout's two TextViews. initView adds the
 * layout, and fillData only starts the request, so the views keep their layout text until the
 * answer comes. A failed answer or a request error shows a message instead.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.media;

import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base.BaseActivity2;

import org.json.JSONObject;

/**
 * 文章详情: fetches the article whose id it is opened with (news_id, request 3089) and shows its
 * title and text.
 */
public class MediaArticleDetail extends BaseActivity2 {

    @Override
    protected void initView() {
        addMainView(R.layout.activity_media_article);
    }

    @Override
    protected void fillData(JSONObject data) {
        // The opening data is handed unchanged to UrlConfig.getRequestUrl as the parameters, so
        // whatever keys it holds decide which article is fetched.
        CloudUtils.sendGetRequest(UrlConfig.getRequestUrl(mThis, 3089, data), true, mThis, new JsonResultHandler() {
            @InjectHttpOk
            private void success(ResponseEntity r) {
                if (r.isSuccessResult()) {
                    ((TextView) findViewById(R.id.article_title)).setText(JsonUtils.getStr(r.getResponse(), "title"));
                    ((TextView) findViewById(R.id.article_text)).setText(JsonUtils.getStr(r.getResponse(), "text"));
                } else {
                    // The server reported failure: its own message is shown and the views stay as
                    // they were.
                    MessageUtils.showMessage(mThis, r.getMessage());
                }
            }

            @InjectHttpErr
            private void fail(ResponseEntity r) {
                // A transport failure shows only the generic request_fail text.
                MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
            }
        });
    }
}
