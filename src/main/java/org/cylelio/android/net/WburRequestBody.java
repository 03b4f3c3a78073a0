/*
 * Generic holder for JSON whose payload sits under a top-level body key.
 */
package org.cylelio.android.net;

import com.google.gson.annotations.SerializedName;

public class WburRequestBody<T> {

    @SerializedName("body")
    private T body;


    public T getBody() {
        return body;
    }

}
