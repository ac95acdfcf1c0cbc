// Stand-in for com.bumptech.glide.RequestBuilder (Glide 4 is an AAR, not served as a jar): called members only.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestBuilder<TranscodeType> {
    private static final String TAG = "Glide";

    private final Context context;
    private final Class<TranscodeType> transcodeClass;
    private Object model;
    private int placeholderId;
    private int errorId;
    private final List<RequestListener<TranscodeType>> listeners = new ArrayList<>();

    RequestBuilder(Context context, Class<TranscodeType> transcodeClass) {
        this.context = context;
        this.transcodeClass = transcodeClass;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(String string) {
        return load((Object) string);
    }

    public RequestBuilder<TranscodeType> load(File file) {
        return load((Object) file);
    }

    public RequestBuilder<TranscodeType> load(Uri uri) {
        return load((Object) uri);
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return load((Object) resourceId);
    }

    public RequestBuilder<TranscodeType> placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        listeners.clear();
        if (requestListener != null) {
            listeners.add(requestListener);
        }
        return this;
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        if (requestListener != null) {
            listeners.add(requestListener);
        }
        return this;
    }

    public Target<TranscodeType> into(ImageView view) {
        Target<TranscodeType> target = new Target<TranscodeType>() {
        };
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        TranscodeType resource;
        try {
            resource = decode();
        } catch (GlideException e) {
            Log.w(TAG, "Load failed for " + model, e);
            if (!notifyFailed(e, target) && errorId != 0) {
                view.setImageResource(errorId);
            }
            return target;
        }
        if (!notifyReady(resource, target)) {
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }
        return target;
    }

    public Target<TranscodeType> preload() {
        Target<TranscodeType> target = new Target<TranscodeType>() {
        };
        try {
            notifyReady(decode(), target);
        } catch (GlideException e) {
            Log.w(TAG, "Load failed for " + model, e);
            notifyFailed(e, target);
        }
        return target;
    }

    private boolean notifyReady(TranscodeType resource, Target<TranscodeType> target) {
        boolean handled = false;
        for (RequestListener<TranscodeType> l : listeners) {
            handled |= l.onResourceReady(resource, model, target, DataSource.LOCAL, true);
        }
        return handled;
    }

    private boolean notifyFailed(GlideException e, Target<TranscodeType> target) {
        boolean handled = false;
        for (RequestListener<TranscodeType> l : listeners) {
            handled |= l.onLoadFailed(e, model, target, true);
        }
        return handled;
    }

    private TranscodeType decode() throws GlideException {
        Drawable drawable = loadDrawable();
        if (transcodeClass == Bitmap.class) {
            return transcodeClass.cast(toBitmap(drawable));
        }
        return transcodeClass.cast(drawable);
    }

    private Drawable loadDrawable() throws GlideException {
        Object m = model;
        if (m == null) {
            throw new GlideException("Received null model");
        }
        if (m instanceof Drawable) {
            return (Drawable) m;
        }
        if (m instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) m);
        }
        if (m instanceof Integer) {
            Drawable d = context.getDrawable((Integer) m);
            if (d == null) {
                throw new GlideException("Failed to load resource " + m);
            }
            return d;
        }
        if (m instanceof File) {
            return decodeFile((File) m);
        }
        Uri uri;
        if (m instanceof Uri) {
            uri = (Uri) m;
        } else if (m instanceof String) {
            String s = (String) m;
            uri = Uri.parse(s);
            if (uri.getScheme() == null) {
                return decodeFile(new File(s));
            }
        } else {
            throw new GlideException("Failed to find any load path for model " + m.getClass().getName());
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return decodeFile(new File(uri.getPath()));
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            throw new GlideException("Failed to load remote resource " + uri + ": no network fetch");
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            if (bitmap == null) {
                throw new GlideException("Failed to decode " + uri);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (GlideException e) {
            throw e;
        } catch (Exception e) {
            throw new GlideException("Failed to open " + uri, e);
        }
    }

    private Drawable decodeFile(File file) throws GlideException {
        if (!file.isFile()) {
            throw new GlideException("File not found: " + file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new GlideException("Failed to decode " + file);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
