/*
 * Base for background tasks, where subclasses set tag and keep a caught exception's message in
 * errorMessage.
 */
package com.garvabex.tv.tasks;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<Object, Object, Object> {

    protected String errorMessage = "";
    protected String tag = "";
    protected int status = 0;
}
