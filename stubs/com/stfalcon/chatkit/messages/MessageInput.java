// Stand-in for ChatKit's MessageInput (ChatKit is not served for android.support): a text field with
// an attachment button and a send button; send hands the text to the InputListener and clears the
// field when the listener accepts it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Children, left to right: the attachment button ("+", shown once an AttachmentsListener is set),
 * the input field and the send button (enabled while the field holds non-blank text).
 */
public class MessageInput extends LinearLayout {

    private Button attachmentButton;
    private EditText messageInput;
    private Button sendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        attachmentButton = new Button(context);
        attachmentButton.setText("+");
        attachmentButton.setVisibility(GONE);
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });
        addView(attachmentButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageInput = new EditText(context);
        messageInput.setMaxLines(5);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(messageInput, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new Button(context);
        sendButton.setText(">");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence input = messageInput.getText();
                if (inputListener != null && inputListener.onSubmit(input)) {
                    messageInput.setText("");
                }
            }
        });
        addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        attachmentButton.setVisibility(attachmentsListener != null ? VISIBLE : GONE);
    }

    public interface InputListener {

        /**
         * @return true when the input was accepted, which clears the field
         */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {

        void onAddAttachments();
    }
}
