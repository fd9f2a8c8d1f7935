/*
 * Shows one chat conversation and lets the user send text, or an image picked from the gallery and
 * shrunk first. onCreate gets the message builder and the audio and image helpers. initView then
 * registers the message listener and wires the input box. handleIntent reads the conversation from
 * the intent, reports its id to a server, syncs it, restores its draft and loads its history
 * oldest first. send handles new messages and resends, and after a successful send it deletes the
 * temporary image or hands the audio helper the remote URL. onDestroy stores the draft and
 * unregisters the listener.
 */
package com.app.jiaxiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.Message.MessageStatus;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.ListAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.task.GetTask.GetUiChange;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DemoUtil;
import com.app.jiaxiao.util.DemoUtil.DialogCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for a single conversation; it handles its own button clicks, and its nested adapter draws
 * each message as a left or right row.
 */
public class ChatActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    private Conversation          mConversation;
    private EditText              mEditTextContent;
    private MessageBuilder        mMessageBuilder;
    private MessageListAdapter    mListAdapter;
    private ListView              mListView;
    private TextView              mRcdBtn;
    private TextView              mTitleTextView;
    private Button                mSendBtn;
    private ImageButton           mSendImgBtn;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Local file path of the last image or audio message passed to send; each send copies it into
     * its own final local before sending.
     */
    private String                mLocalUrl;
    /**
     * When true, onTouchEvent tracks presses on the record button; it starts false.
     */
    private boolean btn_voice = false;
    /**
     * Press state for the record button: 1 means idle and 2 means a press began on the button;
     * only onTouchEvent changes it.
     */
    private int               flag      = 1;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int  RESULT    = 1;
    @ViewInject(R.id.nav_title)
    private TextView          mNavTitle;
    private MessageService    messageService;
    /**
     * Request helper used once in handleIntent to report the opened conversation.
     */
    private GetTask task;

    /**
     * Image and audio helpers are looked up by name in onCreate and used by send, onTouchEvent and
     * the adapter rows.
     */
    ImageMagician             mImageMagician;
    AudioMagician             mAudioMagician;
    // 正在显示的会话, MainActivity 不为它发通知
    static String             sShownConversationId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the input box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mMessageBuilder = IMEngine.getIMService(MessageBuilder.class);
        Log.d("caronline", "AUDIO_ARTIFACT=AUDIO");
        // Each helper is fetched by a string key and cast, so a missing or wrong registration
        // fails here or on first use.
        mAudioMagician = (AudioMagician) Doraemon.getArtifact("AUDIO");
        Log.d("caronline", "mAudioMagician=" + mAudioMagician);
        mImageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        Log.d("caronline", "mImageMagician=" + mImageMagician);
        // initView must run before handleIntent, because handleIntent writes the draft into
        // mEditTextContent, sets mTitleTextView and fills mListAdapter and mListView.
        initView();
        handleIntent();
    }

    private void initView() {
        messageService = IMEngine.getIMService(MessageService.class);
        // The listener is added here and removed only in onDestroy, so the list gets service
        // updates for the whole life of the activity.
        messageService.addMessageListener(listener);

        // mNavTitle has no findViewById call here; it carries the ViewInject annotation instead.
        mNavTitle.setText(Html.fromHtml("OK学车客服"));
        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new MessageListAdapter();
        mListView.setAdapter(mListAdapter);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        mSendImgBtn = (ImageButton) findViewById(R.id.btn_send_img);
        mSendImgBtn.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.nav_text);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the image button, and any text, even spaces, shows the send
                // button. For example " " shows send, and onClick then rejects it because its
                // trimmed length is 0.
                if ("".equals(mEditTextContent.getText().toString())) {
                    mSendBtn.setVisibility(View.GONE);
                    mSendImgBtn.setVisibility(View.VISIBLE);
                } else {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mSendImgBtn.setVisibility(View.GONE);
                }
            }
        });

        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input box jumps the list to its last row so the newest message stays
                // in view above the keyboard.
                mListView.setSelection(mListAdapter.getCount() - 1);
            }
        });

        mRcdBtn = (TextView) findViewById(R.id.btn_rcd);

    }


    /**
     * Does nothing past the log line when the intent has no "conversation" extra, which leaves
     * mConversation null.
     */
    private void handleIntent() {
        mConversation = (Conversation) mIntent.getSerializableExtra("conversation");
        Log.d("TAG", "chat.convertsation.conversationId()="
                     + (mConversation != null ? mConversation.conversationId() : null));
        if (mConversation != null) {
            // Reports the conversation id with type "1" to the server; getUiChange only logs the
            // reply, so the screen does not wait for it.
            if (AppUtil.isNotEmpty(mConversation.conversationId())){
                Map<String,String> params = new HashMap<String,String>();
                params.put("conversationId", mConversation.conversationId());
                params.put("type", "1");
                task = GetTask.getInterface();
                task.getString("http://api.example/jiaxiao/sendConversation.do", params, getUiChange);
            }
            // The progress dialog stays up until the history load ends, and both onSuccess and
            // onException dismiss it.
            DemoUtil.showProgressDialog(ChatActivity.this, null);
            mConversation.sync();
            // The unread count is reset only when it is non-zero, which saves a needless update.
            if (mConversation.unreadMessageCount() != 0) {
                mConversation.resetUnreadCount();
            }

            // Draft and title are set before the history request, so they show while messages are
            // still loading.
            recoverConversationDraftText();
            setConversationTitle();
            // Asks for earlier messages with a null starting message and a limit of
            // Integer.MAX_VALUE - 1.
            mConversation.listPreviousMessages(null, Integer.MAX_VALUE - 1,
                                               new Callback<List<Message>>() {
                                                   @Override
                                                   public void onSuccess(List<Message> messages) {
                                                       if (messages != null && messages.size() > 0) {
                                                           // Sorts ascending by createdAt so the newest message
                                                           // is the last row. Times 300, 100 and 200 become
                                                           // 100, 200 and 300. It compares with > and < rather
                                                           // than subtracting, so no difference has to fit in
                                                           // the int result.
                                                           Collections.sort(messages,
                                                                            new Comparator<Message>() {
                                                                                @Override
                                                                                public int compare(
                                                                                                   Message lhs,
                                                                                                   Message rhs) {
                                                                                    // asc
                                                                                    return (lhs.createdAt() > rhs.createdAt()) ? 1
                                                                                            : (lhs.createdAt() < rhs.createdAt()) ? -1 : 0;
                                                                                }
                                                                            });
                                                           mListAdapter.setItems(messages);
                                                           // Jumps to the last row, which after the sort is the
                                                           // newest message.
                                                           mListView.setSelection(mListAdapter.getCount() - 1);

                                                       }
                                                       // Dismissed outside the size check, so an empty or
                                                       // null history also clears the dialog.
                                                       DemoUtil.dismissProgressDialog();
                                                   }

                                                   @Override
                                                   public void onProgress(List<Message> messages,
                                                                          int progress) {
                                                   }

                                                   @Override
                                                   public void onException(String code,
                                                                           String reason) {
                                                       DemoUtil.dismissProgressDialog();
                                                       Log.e(TAG, "获取会话消息失败！错误码：" + code
                                                                  + "，原因：" + reason);
                                                   }
                                               });

        }

    }

    private GetUiChange getUiChange = new GetUiChange() {
        
        @Override
        public void preUiChange(String requestTag) {
        }
        
        @Override
        public void lateUiChange(Object result) {
            // Casts the reply to String, so any other result type would throw here.
            String str = (String)result;
            Log.d("aliwukong", str);
        }
    };

    private void handleKickOutEvent() {
        DemoUtil.showAlertDialog(this, "您的账号在另一台设备登录,是否重新登录？", new DialogCallback() {
            @Override
            public void onPositive() {

            }
        });
    }

    /**
     * Acts only when the changed conversation has the same id as the shown one; it then swaps in
     * the new object and refreshes the title.
     */
    private void handleConversationChanged(Conversation conversation) {
        if (conversation.conversationId() != null
            && conversation.conversationId().equals(mConversation.conversationId())) {
            mConversation = conversation;
            setConversationTitle();
            // Follows new content only when the user is near the bottom. With 20 rows and last
            // visible position 18, |20 - 18| = 2 < 3, so it scrolls to position 19; with last
            // visible 10 it stays put.
            if (Math.abs(mListAdapter.getCount() - mListView.getLastVisiblePosition()) < 3) {
                mListView.smoothScrollToPosition(mListView.getLastVisiblePosition() + 1);
            }

        }
    }

    private void setConversationTitle() {
        // The title is fixed text and does not depend on the conversation; the nested small tags
        // shrink the hours part twice.
        mTitleTextView.setText(Html.fromHtml("客服咨询<small><small>(am8:30-pm5:30)</small></small>"));
    }

    /**
     * Service callbacks that keep the adapter in step with the conversation's messages.
     */
    MessageListener listener = new MessageListener() {

        @Override
        public void onAdded(List<Message> messages, MessageListener.DataType dataType) {
            // Passes the reported messages to setItems and then jumps to the newest row.
            mListAdapter.setItems(messages);
            mListView.setSelection(mListAdapter.getCount() - 1);
        }

        @Override
        public void onRemoved(List<Message> messages) {
            // Removed messages are dropped from the adapter without scrolling.
            mListAdapter.removeItems(messages);
        }

        @Override
        public void onChanged(List<Message> messages) {
            // Status changes, such as a send finishing or failing, rebind rows, and the list jumps
            // to the end again.
            mListAdapter.updateItems(messages);
            mListView.setSelection(mListAdapter.getCount() - 1);
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Record-button handling runs only while btn_voice is true; otherwise touches go straight
        // to super.
        if (btn_voice) {
            int[] location = new int[2];
            mRcdBtn.getLocationInWindow(location);

            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1)) {
                // A press counts as on the button when it falls below and to the right of the
                // button's top-left window corner. Only then does flag move from 1 to 2 and the
                // pressed background show.
                if (event.getY() > location[1] && event.getX() > location[0]) {
                    flag = 2;
                    mRcdBtn.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);

                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP) && (flag == 2)) {
                // A release after a counted press stops recording and resets flag to 1; a release
                // without a counted press is ignored.
                flag = 1;
                mAudioMagician.stopRecord();
                mRcdBtn.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
            }
        }
        // The event is always passed on to super, whether or not the record button used it.
        return super.onTouchEvent(event);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_img:
                // Opens the gallery; the chosen image comes back to onActivityResult under request
                // code RESULT.
                Intent intent = new Intent(Intent.ACTION_PICK,
                                           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT);
                break;
            case R.id.btn_send:
                String contString = mEditTextContent.getText().toString();
                // Rejects text that is blank or longer than 5000 characters after trimming, and
                // clears the box. Text that passes is sent untrimmed, so "  hi " goes out with its
                // spaces.
                if (contString.trim().length() <= 0 || contString.trim().length() > 5000) {
                    mEditTextContent.setText("");
                    break;
                }
                Message message = mMessageBuilder.buildTextMessage(contString);
                // Clearing the box fires afterTextChanged, which swaps the send button back to the
                // image button.
                mEditTextContent.setText("");
                // Clears the stored draft so the sent text is not restored next time the
                // conversation opens.
                if (mConversation != null && !TextUtils.isEmpty(mConversation.draftMessage())) {
                    mConversation.updateDraftMessage("");
                }
                send(message);
                break;
            default:
                break;
        }
    }

    /**
     * Used both for new messages and for resending a failed one from its row; a resend leaves
     * the typed text and the draft alone.
     */
    private void send(Message message) {
        // content types: 1 text, 2 image, 3 audio
        if (message.messageContent().type() == 2
            || message.messageContent().type() == 3) {
            // Only image (2) and audio (3) content carries a file URL; for text, localUrl keeps
            // whatever an earlier media send left, and text never reads it.
            mLocalUrl = ((MessageContent.MediaContent) message.messageContent()).url();
        }
        // This send's own path: a later send that sets mLocalUrl first must not change it.
        final String localUrl = mLocalUrl;

        // Sending is asynchronous; a failure only logs and toasts, while the row's status comes
        // from the listener's onChanged.
        message.sendTo(mConversation, new com.alibaba.wukong.Callback<Message>() {
            @Override
            public void onSuccess(final Message msg) {
                // After a successful send it asks for the next messages, ignores the returned
                // list, and does the local file cleanup only if that request succeeds.
                mConversation.listNextMessages(null, (Integer.MAX_VALUE - 1),
                                               new com.alibaba.wukong.Callback<List<Message>>() {
                                                   @Override
                                                   public void onProgress(List<Message> data,
                                                                          int progress) {
                                                   }

                                                   @Override
                                                   public void onException(String code,
                                                                           String reason) {
                                                   }

                                                   @Override
                                                   public void onSuccess(List<Message> data) {
                                                       try {
                                                           // A sent image's temporary compressed PNG is
                                                           // deleted. For audio, the helper is told the remote
                                                           // URL that now matches the local recording path.
                                                           if (msg.messageContent().type() == 2) {
                                                               deleteBitmap(localUrl);
                                                           } else if (msg.messageContent().type() == 3) {
                                                               mAudioMagician.update2RemoteUrl(localUrl,
                                                                                              ((MessageContent.MediaContent) msg.messageContent()).url());
                                                           }
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               });
            }

            @Override
            public void onException(String code, String reason) {
                Log.e(TAG, "消息发送失败！code=" + code + " reason=" + reason);
                Toast.makeText(ChatActivity.this, "消息发送失败！code=" + code + " reason=" + reason,
                               Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(Message msg, int progress) {
            }
        });
    }

    private void recoverConversationDraftText() {
        // Only a non-empty draft is restored; setText also fires the watcher, which shows the send
        // button.
        if (mConversation != null && !TextUtils.isEmpty(mConversation.draftMessage())) {
            mEditTextContent.setText(mConversation.draftMessage());
        }
    }

    private void storeConversationDraftText() {
        String draft = mEditTextContent.getText().toString();
        // Whitespace-only text is stored as an empty draft.
        draft = draft.trim().length() <= 0 ? "" : draft;
        // Writes only when the draft differs from the stored one.
        if (mConversation != null && !draft.equals(mConversation.draftMessage())) {
            mConversation.updateDraftMessage(draft);
        }
    }

    @Override
    protected void onDestroy() {
        // The draft is saved while the views still exist, before the listener is removed and super
        // tears the activity down.
        storeConversationDraftText();
        messageService.removeMessageListener(listener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published only while the screen is in the foreground; onPause clears it.
        sShownConversationId = mConversation != null ? mConversation.conversationId() : null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sShownConversationId = null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful gallery pick with result data; cancel or other request codes
        // do nothing.
        if (requestCode == RESULT && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Looks up the picked image's file path through the DATA column; the cursor is closed
            // before the slow decode begins.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,
                                                       null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            try {
                // Sends the shrunk copy, not the original file.
                String conpressFilePath = compressBitmap(picturePath);
                // Nothing is sent when no file was written (storage not mounted, decode or write failed).
                if (conpressFilePath == null || new File(conpressFilePath).length() == 0) {
                    return;
                }
                // The message points at the temporary PNG, which send deletes once the send and
                // the follow-up fetch succeed.
                Message messageImg = mMessageBuilder.buildImageMessage(conpressFilePath);
                send(messageImg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shrinks the picture to about 300 pixels wide and writes it as a new PNG on external storage,
     * returning its path or null.
     */
    private String compressBitmap(String picturePath) throws IOException {

        String filePath = null;

        // Returns null when the path is empty or external storage is not mounted, and the caller
        // then sends nothing.
        if (!picturePath.equals("")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 获取到这个图片的原始宽度和高度
            opts.inJustDecodeBounds = true;
            // This first pass reads only the width and height into opts and builds no bitmap.
            BitmapFactory.decodeFile(picturePath, opts);
            // 压缩后的宽度
            int new_width = 300;

            // 压缩后的高度保持原有的长宽比例
            int inSampleSize = (int) ((float) opts.outWidth / new_width);
            // Integer division truncates. A width of 1200 gives 4 (about 300 wide), 700 gives 2
            // (about 350), and 250 gives 0, which is raised to 1 so the image is not scaled.
            inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
            opts.inSampleSize = inSampleSize;
            // 获取并创建需要的图片
            opts.inJustDecodeBounds = false;
            // The second pass decodes with that sample size; it returns null if the file cannot be
            // decoded.
            Bitmap bm = BitmapFactory.decodeFile(picturePath, opts);
            // Without mounted external storage only a toast is shown, and filePath stays null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The current time in milliseconds keeps each temporary file name distinct between
                // sends.
                filePath = path + "/wukong_" + System.currentTimeMillis() + "_tmp.png";                
                saveBitmap(filePath, bm);

            } else {
                Toast.makeText(this, "请检查SD卡是否可用", Toast.LENGTH_LONG).show();
            }
        }
        return filePath;
    }


    public void saveBitmap(String filepath, Bitmap bit) {
        try {
            File f = new File(filepath);
            // createNewFile returns false for an existing file, but the stream below overwrites it
            // anyway. Write errors are printed and swallowed; an empty file is then not sent.
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bit.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                // The stream is closed in finally, so it is released even when compress or flush
                // throws.
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file is already gone; the result of delete is ignored.
     */
    private void deleteBitmap(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }


    /**
     * Adapter with two row layouts, one for the user's own messages and one for messages from
     * others.
     */
    private class MessageListAdapter extends ListAdapter<Message> {

        @Override
        public int getItemViewType(int position) {
            Message message = getItem(position);
            // View type 0 means senderId equals the logged-in user's id, and 1 means anyone else;
            // getViewTypeCount returns 2 to match.
            return message.senderId() == MyApplication.getUserId() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public MessageListAdapter() {
            // Passes the right-side row layout first and the left-side one second, in the same
            // order as view types 0 and 1.
            super(ChatActivity.this, R.layout.chatlist_itemlayout_right,
                  R.layout.chatlist_itemlayout_left);
        }

        @Override
        public ViewHolder onCreateViewHolder(View view) {
            // The holder is kept in the row view's tag, so views are looked up only once for each
            // row view and recycled rows reuse it.
            MessageViewHolder messageViewHolder = (MessageViewHolder) view.getTag();
            if (messageViewHolder == null) {
                messageViewHolder = new MessageViewHolder();
                messageViewHolder.ivUserIcon = (ImageView) view.findViewById(R.id.iv_userhead);
                messageViewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
                messageViewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
                messageViewHolder.ivSendFail = (ImageView) view.findViewById(R.id.tv_sendFail);
                messageViewHolder.imContent = (ImageView) view.findViewById(R.id.iv_imgcontent);
                messageViewHolder.pbSendStatus = (ProgressBar) view.findViewById(R.id.pb_sending);
                view.setTag(messageViewHolder);
            }
            return messageViewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final Message message) {

            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            // Shows the creation time as local date and time; a new formatter is built on each
            // bind.
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            messageViewHolder.tvSendTime.setText(sfd.format(new Date(message.createdAt())));

            // Text rows clear any compound drawable, because a recycled audio row may still carry
            // the voice icon.
            if (message.messageContent().type() == 1) {
                messageViewHolder.tvContent.setVisibility(View.VISIBLE);
                messageViewHolder.imContent.setVisibility(View.GONE);
                messageViewHolder.tvContent.setText(((MessageContent.TextContent) message.messageContent()).text());
                messageViewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (message.messageContent().type() == 2) {
                messageViewHolder.tvContent.setVisibility(View.GONE);
                messageViewHolder.imContent.setVisibility(View.VISIBLE);

                // Image rows load the content URL through the image helper into the image view.
                mImageMagician.setImageDrawable(messageViewHolder.imContent,((MessageContent.MediaContent) message.messageContent()).url(),null);
            } else if (message.messageContent().type() == 3) {
                messageViewHolder.tvContent.setVisibility(View.VISIBLE);
                messageViewHolder.imContent.setVisibility(View.GONE);
                messageViewHolder.tvContent.setText("");
                // Audio rows show empty text with the voice icon on the right, and the text view
                // is the tap target.
                messageViewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
            } else {
                // Any other content type shows a fixed unsupported-message string.
                messageViewHolder.tvContent.setText(R.string.chat_unsupport_message);
            }

            // The listener is set on every bind so a recycled row never plays an earlier message's
            // audio; only type 3 reacts.
            messageViewHolder.tvContent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (message.messageContent().type() == 3) {
                        mAudioMagician.play(((MessageContent.MediaContent) message.messageContent()).url(), null);
                    }
                }
            });

            // Failed (OFFLINE) messages show the fail icon. Tapping it asks for confirmation, then
            // calls send with the same Message object, which leaves the input box and draft alone.
            if (message.status() == MessageStatus.OFFLINE) {
                messageViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                messageViewHolder.pbSendStatus.setVisibility(View.GONE);
                messageViewHolder.ivSendFail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DemoUtil.showAlertDialog(ChatActivity.this, "是否重新发送", new DialogCallback() {

                            @Override
                            public void onPositive() {
                                send(message);
                            }
                        });
                    }
                });
            } else if (message.status() == MessageStatus.SENDING) {
                // While sending, only the progress spinner shows.
                messageViewHolder.ivSendFail.setVisibility(View.GONE);
                messageViewHolder.pbSendStatus.setVisibility(View.VISIBLE);
            } else {
                // In every other status both indicators are hidden. An incoming message not yet
                // read lowers the conversation's unread count by 1 and is marked read, which
                // repeats on each bind until iHaveRead turns true.
                messageViewHolder.ivSendFail.setVisibility(View.GONE);
                messageViewHolder.pbSendStatus.setVisibility(View.GONE);
                if (MyApplication.getUserId() != message.senderId()) {
                    if (!message.iHaveRead()) {
                        message.conversation().addUnreadCount(-1);
                        readMessage(message);
                    }
                }
            }
        }

        /**
         * Marks the message as read.
         */
        private void readMessage(Message message) {
            // Logs the message id before asking the service to mark it read.
            Log.d(TAG, "start read message mid=" + message.messageId());
            message.read();
        }


        /**
         * Row views looked up once in onCreateViewHolder and reused on each bind.
         */
        class MessageViewHolder extends ViewHolder {
            ImageView   ivUserIcon;
            TextView    tvSendTime;
            TextView    tvContent;
            ImageView   imContent;
            ImageView   ivSendFail;
            ProgressBar pbSendStatus;
        }

    }


}
