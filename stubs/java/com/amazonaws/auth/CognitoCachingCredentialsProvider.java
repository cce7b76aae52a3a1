package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (the rest of
 * aws-android-sdk-core and -s3 is the real library; this class, earlier on the class path, takes
 * the place of the library's one). The real provider asks the Cognito identity service on the
 * internet for an identity pool's credentials, which can't be reached here, and the app names no
 * real pool. This one answers with anonymous credentials, so the S3 client sends its requests
 * unsigned to the endpoint DownloadUtils sets (the local server, which serves the APK bucket
 * without checking signatures). Members: the constructor DownloadUtils calls and the provider
 * interface.
 */
public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }

    @Override
    public AWSCredentials getCredentials() {
        // This stub always gives anonymous credentials, whatever the pool; the AWS SDK's provider
        // fetches temporary credentials from Cognito.
        return new AnonymousAWSCredentials();
    }

    @Override
    public void refresh() {
    }
}
