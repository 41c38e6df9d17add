/*
 * Loads an image from a URL through Fresco's pipeline and puts the decoded bitmap into a plain
 * ImageView. carregar moves to the UI thread of the Activity passed as context, asks for the image
 * at high priority with network fetching allowed, and subscribes for the result. A failure leaves
 * the view unchanged.
 */
package com.cylatix.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageService {
    private ImageView imageView;
    private Context context;
    private String url;
    private ImageServiceListener listener;


    public ImageService(Context context, String url, ImageView imageView) {
        this.context = context;
        this.url = url;
        this.imageView = imageView;
    }

    /**
     * The cast requires the context to be an Activity; any other Context throws
     * ClassCastException.
     */
    public void carregar() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // FULL_FETCH as the lowest level lets the pipeline go to the network when no cache
                // holds the image.
                ImageRequest imageRequest =  ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

                try {
                    // CallerThreadExecutor runs the callbacks on whichever thread delivers the
                    // result, with no move back to the UI thread.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            // A null bitmap, e.g. from a result that is not a bitmap, is skipped.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());

                }catch (Exception e){
                    e.printStackTrace();

                }finally {
                    // A fetch still under way is left to finish; the subscriber closes it then.
                    if (dataSource != null && dataSource.isFinished()) {
                        dataSource.close();
                    }
                }
            }
	    });
    }
}
