package com.mibelor.migration;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class DataMigration {

    private static final String TAG = "DataMigration";

    private final Builder builder;

    private DataMigration(Builder builder) {
        this.builder = builder;
    }

    public Bundle migrate() throws IOException, RemoteException {
        Context context = builder.context;
        String ownPkg = context.getPackageName();
        String srcPath = builder.srcPath;
        String destPath = builder.destPath;
        if (srcPath == null || destPath == null) {
            String own = MigrationPathUtil.getAppDataPath(context, builder.uid, builder.appPackageName);
            if (srcPath == null) {
                srcPath = own.replace(ownPkg, builder.fromPackage);
            }
            if (destPath == null) {
                destPath = own.replace(ownPkg, builder.destPackage);
            }
        }
        Log.d(TAG, "migrate: flag = " + builder.flag + ", " + srcPath + " -> " + destPath);
        Bundle bundle = new Bundle();
        File src = new File(srcPath);
        if (!src.isDirectory()) {
            bundle.putInt("key_code", 0);
            bundle.putString("key_msg", "source data not found: " + srcPath);
            return bundle;
        }
        File dest = new File(destPath);
        if (!src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            FileUtils.copyDirectory(src, dest);
        }
        bundle.putInt("key_code", 1);
        bundle.putString("key_msg", "success");
        bundle.putString("key_data", dest.getAbsolutePath());
        return bundle;
    }

    public static class Builder {

        private final Context context;
        private String appPackageName;
        private int uid;
        private String fromPackage;
        private String destPackage;
        private int flag;
        private String srcPath;
        private String destPath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public Builder setFromPackage(String fromPackage) {
            this.fromPackage = fromPackage;
            return this;
        }

        public Builder setDestPackage(String destPackage) {
            this.destPackage = destPackage;
            return this;
        }

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public Builder setSrcPath(String srcPath) {
            this.srcPath = srcPath;
            return this;
        }

        public Builder setDestPath(String destPath) {
            this.destPath = destPath;
            return this;
        }

        public DataMigration build() {
            return new DataMigration(this);
        }
    }
}
