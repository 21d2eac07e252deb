/*
 * Generated helper that builds intents aimed at MessageService_, used to start the service.
 */
package com.quadavan.mwbox;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MessageService_
    extends MessageService
{


    /**
     * Each call returns a new builder for the given context.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MessageService_.class);
        }

    }

}
