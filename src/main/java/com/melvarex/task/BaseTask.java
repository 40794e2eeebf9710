package com.melvarex.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.fasterxml.jackson.b.s;
import com.melvarex.app.util.AppUtils;

import org.b.c.b_2;
import org.b.c.c;
import org.b.c.f;
import org.b.e.a.g;
import org.b.e.a.k;
import org.b.e.b.d;

public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
    protected String errorMessage = "";
    protected String tag = "";
    protected Activity activity;
    // 1: the request itself failed, 2: any other failure
    protected int errorCode = 0;

    public BaseTask() {
        super();
    }
    protected String requestText(d base){
        try{
            String us = base.a().j().g().toString();
            k symphonyConnection = new k(AppUtils.createConfig(activity, us));
            symphonyConnection.c().add(new org.b.c.b.a.b());
            return symphonyConnection.a(base.a().j().g(), null, String.class);
        }catch (g e) {
            errorMessage = e.getMessage();
            errorCode = 1;
        } catch (Exception e) {
            if (e.getStackTrace().length > 1)
                errorMessage = tag + ":" + e.getStackTrace()[1].getLineNumber() + "," + e.getClass().getName() + ":" + e.getStackTrace()[0].getLineNumber();
            else
                errorMessage = e.getMessage();
            errorCode = 2;
        }
        return null;
    }

    protected String requestRaw(d base) {
        try {
            String us = base.a().j().g().toString();
            k requestConnection = new k(AppUtils.createConfig(activity, us));
            String str = requestConnection.a(base.a().j().g(), String.class);
            return str;
        } catch (g e) {
            errorMessage = e.getMessage();
            errorCode = 1;
        } catch (Exception e) {
            if (e.getStackTrace().length > 1)
                errorMessage = tag + ":" + e.getStackTrace()[1].getLineNumber() + "," + e.getClass().getName() + ":" + e.getStackTrace()[0].getLineNumber();
            else
                errorMessage = e.getMessage();
            errorCode = 2;
        }
        return null;
    }
    protected Object requestJson(d m,Class classType) {
        try {
            String us = m.a().j().g().toString();
            k requestConnection = new k(AppUtils.createConfig(activity, us));
            requestConnection.c().add(new org.b.c.b.a.b());
            c headers = new c();
            headers.c("Content-Type", "application/json");
            b_2<String> httpEntity = new b_2<String>(headers);
            b_2<String> str = requestConnection.a(m.a().j().g(), f.GET, httpEntity, String.class);
            s mapper = new s();
            Object root = (Object) mapper.a(str.b(), classType);
            return root;
        } catch (g e) {
            errorMessage = e.getMessage();
            errorCode = 1;
        } catch (Exception e) {
            if (e.getStackTrace().length > 1)
                errorMessage = tag + ":" + e.getStackTrace()[1].getLineNumber() + "," + e.getClass().getName() + ":" + e.getStackTrace()[0].getLineNumber();
            else
                errorMessage = e.getMessage();
            errorCode = 2;
        }
        return null;
    }
}
