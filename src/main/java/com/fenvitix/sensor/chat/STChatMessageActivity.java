/*
 * Runs the chat screen for one dialog, keyed by the dialog id, which also serves as the shipment
 * id. On create it fills the list from the local database and then replaces it with the server
 * copy when the server returns any messages. Text, camera photos, gallery images and PDF documents
 * are turned into pending STChatMessageInfo records, stored locally and added to the list. Photos
 * go through a permission check, compression and an image-caption screen before sending; documents
 * are sent directly. A broadcast receiver adds incoming messages for this dialog while the screen
 * is alive.
 */
package com.fenvitix.sensor.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.chat.holders.IncomingDocMessageViewHolder;
import com.fenvitix.sensor.chat.holders.IncomingPhotoMessageViewHolder;
import com.fenvitix.sensor.chat.holders.OutcomingDocMessageViewHolder;
import com.fenvitix.sensor.chat.holders.OutcomingPhotoMessageViewHolder;
import com.fenvitix.sensor.chat.utils.STFilePathParser;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.model.messaging.STChatShipmentInfo;
import com.fenvitix.sensor.model.messaging.STChatUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STImageCompressor;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STImageOptionUtils;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own input, attachment, content-checker, click and dialog listener, so one instance
 * handles sending text, the attachment menu, document detection in list items, message taps and
 * the attachment menu choice. senderId, messagesAdapter and imageLoader are inherited from the
 * base activity.
 */
public class STChatMessageActivity extends STChatMessageBaseActivity implements
    MessageInput.InputListener,
    MessageInput.AttachmentsListener,
    MessageHolders.ContentChecker<Message>,
    MessagesListAdapter.OnMessageViewClickListener,
    MessagesListAdapter.OnMessageClickListener,
    DialogInterface.OnClickListener {

    private static final String TAG = "STChatMessageActivity";

    /**
     * Holds camera captures and compressed JPEGs. getFilename and openCamera each create it with
     * mkdirs when it does not exist yet.
     */
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/" +
        "messaging/";

    private Button backButton;

    private MessagesList messagesList;

    /**
     * The file the camera app writes into, set by openCamera and read in onActivityResult. It is
     * saved in onSaveInstanceState because the activity can be recreated while the camera app is
     * in front, which would otherwise lose the path.
     */
    private File attachmentFile;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. The caption screen
     * code is used when a compressed photo returns with its text.
     */
    private static final int
        CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034,
        SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 2034,
        SELECT_DOC_ACTIVITY_REQUEST_CODE = 3034,
        IMAGE_TEXT_INPUT_ACTIVITY_REQUEST_CODE = 4034;

    /**
     * Permission request codes, matched in onRequestPermissionsResult. The camera code reopens the
     * camera and the storage code reopens the gallery or the document picker.
     */
    private static final int
        MY_CAMERA_PERMISSION_REQUEST_CODE = 100,
        MY_STORAGE_PERMISSION_REQUEST_CODE = 200;

    /**
     * Custom content type id shared by the holder registration in initAdapter and the check in
     * hasContentFor.
     */
    private static final byte CONTENT_TYPE_DOCUMENT = 1;

    private Dialog dialog;
    private User me;

    private ChatMessageIncomingReceiver broadcastReceiver;

    /**
     * Remembers whether a pending storage permission request came from the document option (true)
     * or the gallery option (false), so onRequestPermissionsResult opens the right picker.
     */
    private boolean isDocumentRequest;


    /**
     * Starts the screen with no dialog extra. onCreate reads the dialog from the intent and closes
     * the screen at once when it is missing.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, STChatMessageActivity.class));
    }

    /**
     * The "fromList" extra is added only when isSelf is false; the dialog itself must be
     * Parcelable since onCreate reads it back with getParcelableExtra.
     */
    public static void open(Context context, Dialog dialog, boolean isSelf) {
        Intent intent = new Intent(context, STChatMessageActivity.class);
        intent.putExtra("extra_chat_dialog", dialog);
        if (!isSelf)
            intent.putExtra("fromList", "1");
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_message);
        // Restores the camera output path kept by onSaveInstanceState, so a capture result after
        // recreation can still be compressed.
        if (savedInstanceState != null && savedInstanceState.getString("extra_attachment_file") != null) {
            attachmentFile = new File(savedInstanceState.getString("extra_attachment_file"));
        }
        STMainApplication.getInstance().addActivity(this);
        // Set before the dialog check, so it is also set on the path that finishes at once;
        // onDestroy clears it in both cases.
        STMainApplication.getInstance().setChatActivityActive(true);

        this.dialog = (Dialog) this.getIntent()
            .getParcelableExtra("extra_chat_dialog");
        // Without a dialog there is no id to load or send against, so the screen closes before any
        // view or receiver is set up.
        if (this.dialog == null) {
            finish();
            return;
        }

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(dialog.getDialogName());

        this.me = new User(STUserInfo.getUserDetails(getApplicationContext())
            .get_id(), STUserInfo.getUserName(getApplicationContext()), "", true);

        messagesList = findViewById(R.id.messagesList);
        // Must run before loadLocalChatMessage, which adds items to messagesAdapter.
        initAdapter();

        this.backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();

        loadLocalChatMessage();

        // register broadcast receiver for new incoming messages
        this.broadcastReceiver = new ChatMessageIncomingReceiver();
        // Registered only after a dialog is known; the receiver filters incoming messages by this
        // dialog's id.
        registerReceiver(broadcastReceiver, new IntentFilter("com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE"));

        // Marks the dialog as read now that it is open.
        this.dialog.setUnread(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stored when a capture is in progress; onCreate checks for the key before building
        // the File.
        if (attachmentFile != null) {
            outState.putString("extra_attachment_file", attachmentFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate finished early the receiver was never registered and is still null, so
        // onDestroy checks for null before unregistering.
        STMainApplication.getInstance().setChatActivityActive(false);

        // unregister broadcast receiver
        if (this.broadcastReceiver != null)
            this.unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // Text messages carry an empty file path, which createChatMessageInfo passes on. Returning
        // true tells MessageInput the text was accepted.
        this.createChatMessageInfo(input.toString(), "");
        return true;
    }


    @Override
    public void onAddAttachments() {
        // The order here is the "which" index in onClick: 0 camera, 1 gallery, 2 document.
        CharSequence options[] = new CharSequence[] {
            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("take_from_camera_text"),
            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_from_gallery_text"),
            "Select Document" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, this);
        builder.show();
    }

    @Override
    public boolean hasContentFor(Message message, byte type) {
        // Called by the adapter for each message and each registered type; a message counts as a
        // document only when its document URL is non-null and non-empty, and any other type id
        // yields false.
        switch (type) {
            case CONTENT_TYPE_DOCUMENT: {
                return message.getDocument() != null && message.getDocument().getUrl() != null
                    && !message.getDocument().getUrl().isEmpty();
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Gallery and document share the storage permission path; the boolean decides which picker
        // opens after the check.
        switch (which) {
            case 0:
                this.openCameraActivity();
                break;
            case 1:
                this.checkStoragePermissionForGallery(false);
                break;
            case 2:
                this.checkStoragePermissionForGallery(true);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied or cancelled request (empty grantResults) shows a toast and does nothing else.
        if (requestCode == MY_CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openCamera();
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode ==  MY_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // isDocumentRequest was stored just before the request, so the same choice is
                // reopened after the grant.
                if (this.isDocumentRequest) {
                    this.openDocument();
                } else {
                    this.openGallery();
                }
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                          Intent intent) {
        // Cancelled or failed results are ignored for every request code, leaving the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

                if (this.attachmentFile != null) {
                    Log.d(TAG, "onActivityResult: IKT-podFile.getAbsolutePath(): " + this.attachmentFile.getAbsolutePath());
                    // The compressed copy gets a new millisecond-named file, while the capture
                    // uses a second-based name, so the two cannot share a file name.
                    String imagePath = this.getFilename();
                    // Scales toward 1280 by 1024 and writes JPEG at quality 80; the caption screen
                    // is then given the compressed path, not the raw capture.
                    new STImageCompressor(this)
                            .setOutFileName(imagePath)
                            .setReqWidth(1280)
                            .setReqHeight(1024)
                            .setQuality(80)
                            .setFormat(Bitmap.CompressFormat.JPEG)
                            .compressFile(this.attachmentFile.getAbsolutePath());

                    this.startImageInputActivity(imagePath);
                }
            } else if(requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The picked content URI is resolved to a file path and passed through upfilepath;
                // when that yields null nothing further happens.
                Uri selectedImage = intent.getData();
                if (selectedImage != null) {
                    String realPathFromURI = STImageOptionUtils.getRealPathFromURI(selectedImage,
                        getApplicationContext());
                    Uri selectedImageUri = STImageOptionUtils.upfilepath(realPathFromURI,
                        getApplicationContext(), false, "profile_picture");
                    if (selectedImageUri != null) {
                        String path = selectedImageUri.getPath();
                        this.attachmentFile = new File(path);
                        String imagePath = this.getFilename();
                        new STImageCompressor(this)
                                .setOutFileName(imagePath)
                                .setReqWidth(1280)
                                .setReqHeight(1024)
                                .setQuality(80)
                                .setFormat(Bitmap.CompressFormat.JPEG)
                                .compressFile(this.attachmentFile.getAbsolutePath());

                        this.startImageInputActivity(imagePath);
                    }
                }

            } else if(requestCode == SELECT_DOC_ACTIVITY_REQUEST_CODE) {
                Uri uri = intent.getData();
                // The chosen PDF is sent straight away without a caption screen; a path that
                // cannot be resolved ends in a toast.
                String docPath = STFilePathParser.getPath(this, uri);
                if(docPath != null) {
                    Log.d(TAG, "onActivityResult: IKT-docPath: " + docPath);
                    Log.d(TAG, "onActivityResult: IKT-fileName: " + new File(docPath).getName());
                    this.createChatMessageInfo("", docPath);
                } else {
                    Toast.makeText(this, "Oops, something went wrong..", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == IMAGE_TEXT_INPUT_ACTIVITY_REQUEST_CODE) {

                // The caption screen returns both the text typed for the photo and the image path,
                // which are sent together as one message.
                String messageText = intent.getStringExtra("extra_chat_message_text");
                String imagePath = intent.getStringExtra("extra_chat_image_path");
                this.createChatMessageInfo(messageText, imagePath);
            }
        }
    }


    /**
     * Opens the caption screen for a compressed photo and shows the other party's name when the
     * dialog has message info.
     */
    private void startImageInputActivity(String imagePath) {
        Intent intent = new Intent(this, STChatImageInputActivity.class);
        intent.putExtra("extra_chat_image_path", imagePath);
        if (this.dialog.getMessageInfo() != null) {
            // If the last message was not sent by this user, its sender is the other party;
            // otherwise its receiver is.
            if (!this.dialog.getMessageInfo().getFrom().getID().equals(this.senderId)) {
                intent.putExtra("extra_chat_to_name", this.dialog.getMessageInfo().getFrom().getName());
            } else {
                intent.putExtra("extra_chat_to_name", this.dialog.getMessageInfo().getTo().getName());
            }
        }
        startActivityForResult(intent, IMAGE_TEXT_INPUT_ACTIVITY_REQUEST_CODE);
        this.overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }


    @Override
    public void onMessageViewClick(View view, IMessage message) {
        Log.d(TAG, "onMessageViewClick: IKT-messageView clicked: " + message);
        this.onMessageTappedAction((Message)message);
    }


    /**
     * A document URL takes priority: a message with both a document and an image opens the PDF
     * viewer. Messages with neither do nothing.
     */
    private void onMessageTappedAction(Message message) {

        if (message.getDocument() != null && message.getDocument().getUrl() != null
            && !message.getDocument().getUrl().equalsIgnoreCase("")) {

            Intent intent = new Intent(this, STChatPdfViewerActivity.class);
            intent.putExtra("extra_chats_message", message);
            startActivity(intent);
            this.overridePendingTransition(R.anim.bottomin, R.anim.normal);

        } else if (message.getImage() != null && message.getImage().getUrl() != null
            && !message.getImage().getUrl().equalsIgnoreCase("")) {

            Intent intent = new Intent(this, STChatImageViewerActivity.class);
            intent.putExtra("extra_chats_message", message);
            startActivity(intent);
            this.overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }
    }

    @Override
    public void onMessageClick(IMessage message) {
        Log.d(TAG, "onMessageClick: IKT-message clicked: " + message);
    }


    /**
     * Builds a local outgoing message with id "-1" and a 0 value, stamps it with the current UTC
     * time, stores it as PENDING and read, and adds it to the list. With a file path it is shown
     * as a document or image according to the attachment type the record reports.
     */
    private void createChatMessageInfo(String text, String filePath) {
        // The time is formatted in UTC to match the literal 'Z'.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The dialog id and name double as the shipment id and name.
        STChatShipmentInfo shipment = new STChatShipmentInfo(this.dialog.getId(), this.dialog
            .getDialogName());
        
        STChatMessageInfo messageInfo;
        if (this.dialog.getMessageInfo() != null) {
            STChatUserInfo me = new STChatUserInfo(this.senderId, STUserInfo.getUserDetails
                (getApplicationContext()).getName(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getName(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getId(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getLogo(), STUserInfo.getUserDetails
                    (getApplicationContext()).getPhoto());
            
            STChatUserInfo to;
            // Picks the recipient the same way as startImageInputActivity: the other side of the
            // dialog's last message.
            if (!this.dialog.getMessageInfo().getFrom().getID().equals(this.senderId))
                to = this.dialog.getMessageInfo().getFrom();
            else
                to = this.dialog.getMessageInfo().getTo();

            messageInfo = new STChatMessageInfo("-1", text, filePath, 0l, to,
                    me, dateFormat.format(new Date()), shipment);
        } else {
            STChatUserInfo me = new STChatUserInfo(this.senderId, STUserInfo.getUserDetails
                (getApplicationContext()).getName(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getName(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getId(), STUserInfo.getUserDetails
                    (getApplicationContext()).getCompany().getLogo(), STUserInfo.getUserDetails
                    (getApplicationContext()).getPhoto());
            // A dialog without any message info has no known recipient, so an empty user with id
            // "-1" is used.
            STChatUserInfo to = new STChatUserInfo("-1", "", "", "", "", "");

            messageInfo = new STChatMessageInfo("-1", text, filePath, 0l, to,
                    me, dateFormat.format(new Date()), shipment);
        }

        // Stored before display, so the message stays in the local database even if the screen
        // closes at once.
        messageInfo.setStatus(STChatMessageInfo.Status.PENDING);
        messageInfo.setUnread(false);
        messageInfo.store(this);

        Message message = messageInfo.toMessage(this.getApplicationContext(), true);
        // Attachment types are compared by their toString form; a record that is neither document
        // nor image is shown as text only.
        if (messageInfo.getAttachmentType().toString().equals(STChatMessageInfo.AttachmentType
                .DOCUMENT.toString())) {
            
            message.setDocument(new Message.Document(filePath, "Document"));
        } else if (messageInfo.getAttachmentType().toString().equals(STChatMessageInfo
                .AttachmentType.IMAGE.toString())) {
            message.setImage(new Message.Image(filePath));
        }
        // The second argument asks the list to scroll to the new message.
        this.messagesAdapter.addToStart(message, true);
    }


    /**
     * Returns a path inside extStringDir named by the current milliseconds with a .jpg suffix,
     * creating the directory first.
     */
    private String getFilename() {
        File file = new File(this.extStringDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }



    private void initAdapter() {
        // Document messages, selected by hasContentFor on this activity, get custom incoming and
        // outgoing holders; image messages use custom holders as well.
        MessageHolders holders = new MessageHolders()
            .registerContentType(
                CONTENT_TYPE_DOCUMENT,
                IncomingDocMessageViewHolder.class,
                R.layout.item_custom_incoming_document_message,
                OutcomingDocMessageViewHolder.class,
                R.layout.item_custom_outcoming_document_message,
                this)
            .setIncomingImageConfig(
                IncomingPhotoMessageViewHolder.class,
                R.layout.item_custom_incoming_image_message)
            .setOutcomingImageConfig(
                OutcomingPhotoMessageViewHolder.class,
                R.layout.item_custom_outcoming_image_message);

        // senderId decides which messages the adapter treats as outgoing.
        this.messagesAdapter = new MessagesListAdapter<>(this.senderId, holders, this.imageLoader);
        this.messagesAdapter.enableSelectionMode(this);
        this.messagesAdapter.setLoadMoreListener(this);
        this.messagesAdapter.setOnMessageViewClickListener(this);
        this.messagesAdapter.setOnMessageClickListener(this);

        // A tap on the bubble button inside an item opens the same viewer as a tap on the message
        // view.
        this.messagesAdapter.registerViewClickListener(R.id.bubble_button,
            new MessagesListAdapter.OnMessageViewClickListener<Message>() {
                @Override
                public void onMessageViewClick(View view, Message message) {
                    Log.d(TAG, "onMessageViewClick: IKT-bubble_button clicked...");
                    onMessageTappedAction(message);
                }
            });

        this.messagesList.setAdapter(this.messagesAdapter);
    }


    /**
     * Status bar colouring needs Lollipop; older versions keep the default colour.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(), R.color
                .colorPrimary));
        }
    }


    /**
     * WRITE_EXTERNAL_STORAGE gates both the gallery and the document picker. After a grant,
     * onRequestPermissionsResult opens the one that was chosen.
     */
    private void checkStoragePermissionForGallery(boolean isDocument) {
        // When the permission is already held the picker opens at once and isDocumentRequest is
        // left as it was.
        int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-storage permission granted");
            if (isDocument) {
                this.openDocument();
            } else {
                this.openGallery();
            }
        } else {
            // When a rationale is due, a toast is shown before the request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this.getApplicationContext(),
                    STLanguageHandler.getInstance(this.getApplicationContext()).
                        getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
            }
            // Set before requesting so the permission callback can tell the two options apart.
            this.isDocumentRequest = isDocument;
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }


    private void openGallery() {
        final Intent GALLERY_INTENT_CALLED = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        GALLERY_INTENT_CALLED.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(GALLERY_INTENT_CALLED, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
    }


    private void openDocument() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // Only PDFs are offered, matching the PDF viewer used when a document message is tapped.
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent,"Select Pdf"),
            SELECT_DOC_ACTIVITY_REQUEST_CODE);
    }


    /**
     * Opens the camera when CAMERA is held; otherwise asks for it, and onRequestPermissionsResult
     * opens the camera after a grant.
     */
    private void openCameraActivity(){
        int cameraPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(),
            Manifest.permission.CAMERA);
        Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);
        if(cameraPermission == PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "IKT-camera permission granted");
            this.openCamera();
        } else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                .CAMERA)){
                Log.d(TAG, "IKT-camera permission NOT granted");
                Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue
                    ("camera_access_needed"), Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "IKT-camera permission NOT granted - request permission");
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                MY_CAMERA_PERMISSION_REQUEST_CODE);
        }
    }


    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Seconds since the epoch name the capture file; two captures within one second would
        // share a name.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        File dir = new File(this.extStringDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.attachmentFile = new File(dir, timestamp + ".jpg");
        Uri uri1 = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri1 = Uri.fromFile(this.attachmentFile);
        } else {
            uri1 = FileProvider.getUriForFile(this, "com.fenvitix.sensor.fms.provider",
                this.attachmentFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }


    /**
     * Shows stored messages first so the screen is filled while the server request runs; the fetch
     * runs whether or not anything was stored.
     */
    private void loadLocalChatMessage() {
        List<STChatMessageInfo> messageInfoList;
        STDatabaseHandler db = STDatabaseHandler.getInstance(this);
        messageInfoList = db.getChatMessageByShipmentId(this.dialog.getId());


        if (messageInfoList.size() > 0) {
            for (STChatMessageInfo chatMessageInfo : messageInfoList) {
                // The false flag is passed for stored and fetched messages alike, while
                // createChatMessageInfo passes true for a new outgoing one.
                Message message = chatMessageInfo.toMessage(this, false);
                this.messagesAdapter.addToStart(message, true);
            }
            this.fetchMessageByShipmentId();
        } else {
            this.fetchMessageByShipmentId();
        }
    }


    /**
     * Inner class, so it can reach this activity's dialog and adapter; it reacts only to the
     * incoming chat message action and ignores intents without the message extra.
     */
    public class ChatMessageIncomingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                switch (action) {
                    case "com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE":
                        Log.d(TAG, "onReceive: IKT-get new incoming message..");
                        STChatMessageInfo chatMessageInfo = intent.getParcelableExtra
                                ("extra_chats_message");
                        if (chatMessageInfo != null) {
                            onNewIncomingMessageReceived(chatMessageInfo);
                        }
                        break;
                }
            }
        }
    }


    private void onNewIncomingMessageReceived(STChatMessageInfo chatMessageInfo) {
        // The shipment id is compared ignoring case; messages for other dialogs are only logged.
        if (chatMessageInfo.getShipment().getID().equalsIgnoreCase(this.dialog.getId())) {
            Log.d(TAG, "onNewIncomingMessageReceived: IKT-got new message for this dialog");

            List<STChatMessageInfo> messageInfoList;
            STDatabaseHandler db = STDatabaseHandler.getInstance(this);
            messageInfoList = db.getChatMessageByShipmentId(this.dialog.getId());

            if (messageInfoList.size() > 0) {
                // The last row the database returns for this dialog is shown, not the broadcast
                // payload, which is read only for its shipment id.
                STChatMessageInfo chatMessageInfo1 = messageInfoList.get(messageInfoList.size() -
                        1);

                Message message = chatMessageInfo1.toMessage(this, false);
                this.messagesAdapter.addToStart(message, true);
            }
        } else {
            Log.d(TAG, "onNewIncomingMessageReceived: IKT-got new message but not for this dialog");
        }
    }


    /**
     * Requests the dialog's messages from the server and rebuilds the list from the JSON array of
     * STChatMessageInfo objects.
     */
    private void fetchMessageByShipmentId() {
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new Gson();

                    // The list is cleared only when the server returned at least one message, so
                    // an empty reply keeps the locally loaded messages.
                    if (jsonArray.length() > 0) {
                        messagesAdapter.clear();
                        messagesAdapter.notifyDataSetChanged();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Gson maps each object onto STChatMessageInfo by field name.
                        STChatMessageInfo messageInfo = gson.fromJson(jsonObject.toString(),
                            STChatMessageInfo.class);

                        Message message = messageInfo.toMessage(STChatMessageActivity.this, false);
                        messagesAdapter.addToStart(message, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the list as loaded from the database.
            @Override
            public void onFailure(String str) {

            }
        });
        // The reply arrives in onResponse above; the list is refreshed only there.
        networkHandler.getChatMessageByShipment(this.dialog.getId());
    }

}
