/*
 * Shared base for the app's background HTTP tasks. Each request helper builds a fresh RestTemplate
 * for the target URL, makes one call and returns the body; on failure it records errorMessage and
 * errorCode and returns null. Subclasses set activity and tag in their constructors and call one
 * helper from doInBackground. In onPostExecute they read the same two fields to report a null
 * result to their listener.
 */
package com.melvarex.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvarex.app.util.AppUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.nio.charset.StandardCharsets;

public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
    protected String errorMessage = "";
    protected String tag = "";
    /**
     * Passed to AppUtils.createRequestFactory on every request, so a subclass must set it before
     * the task executes.
     */
    protected Activity activity;
    // 1: the request itself failed, 2: any other failure
    protected int errorCode = 0;

    public BaseTask() {
        super();
    }
    /**
     * Sends a POST with no body and returns the response as a String; null means failure, with
     * errorCode already set.
     */
    protected String requestText(UriComponentsBuilder base){
        try{
            // The string form is used only to pick the request factory; the same builder is built
            // and encoded again for the actual call.
            String url = base.build().encode().toUri().toString();
            RestTemplate requestConnection = new RestTemplate(AppUtils.createRequestFactory(activity, url));
            requestConnection.getMessageConverters().add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
            return requestConnection.postForObject(base.build().encode().toUri(), null, String.class);
        }catch (RestClientException e) {
            errorMessage = e.getMessage();
            errorCode = 1;
        } catch (Exception e) {
            // For errors other than RestClientException the message joins tag, the line number of
            // stack frame 1, the exception class and the line of frame 0, e.g.
            // "RetriveCardsTask:160,java.lang.NullPointerException:40". With one frame or fewer,
            // the exception's own message is used.
            if (e.getStackTrace().length > 1)
                errorMessage = tag + ":" + e.getStackTrace()[1].getLineNumber() + "," + e.getClass().getName() + ":" + e.getStackTrace()[0].getLineNumber();
            else
                errorMessage = e.getMessage();
            errorCode = 2;
        }
        return null;
    }

    protected String requestRaw(UriComponentsBuilder base) {
        try {
            String url = base.build().encode().toUri().toString();
            RestTemplate requestConnection = new RestTemplate(AppUtils.createRequestFactory(activity, url));
            requestConnection.getMessageConverters().add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
            return requestConnection.getForObject(base.build().encode().toUri(), String.class);
        } catch (RestClientException e) {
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
    /**
     * Issues a GET carrying a Content-Type of application/json, takes the body as text and maps it
     * with Jackson into classType, such as ContentItem[].class. Transport errors give code 1;
     * Jackson parse failures are not RestClientExceptions, so they fall through to code 2.
     */
    protected Object requestJson(UriComponentsBuilder base,Class classType) {
        try {
            String url = base.build().encode().toUri().toString();
            RestTemplate requestConnection = new RestTemplate(AppUtils.createRequestFactory(activity, url));
            requestConnection.getMessageConverters().add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
            HttpHeaders headers = new HttpHeaders();
            headers.set("Content-Type", "application/json");
            HttpEntity<String> httpEntity = new HttpEntity<String>(headers);
            ResponseEntity<String> response = requestConnection.exchange(base.build().encode().toUri(), HttpMethod.GET, httpEntity, String.class);
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(response.getBody(), classType);
        } catch (RestClientException e) {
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
