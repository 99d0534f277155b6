/*
 * Turns Rong IM messages into MsgItem display models and binds those models into chat list rows.
 * The static path runs formatMsg, then getMsgItem for each message. getMsgItem hands text,
 * command-notification and command content to setMsgItem, setCommandNotiMsg or setCommandMsg,
 * which fill the item's tag, type and fields. An adapter then uses the item type to call
 * inflateViewById and then setTagWithHolder on the new view. Each handle*Message method casts that
 * view tag back to its holder. The shared state is the lazily created msgTools instance, which
 * holds the bubble width bounds, and the persisted "sendtime" preference, which links each
 * message's time divider to the message processed before it.
 */
package com.miroro.findingmetv.ry.adapter.holder;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.adapter.AdapterBaseVS;
import com.miroro.findingmetv.utils.SharedPrefsUtils;
import com.miroro.findingmetv.utils.StringUtils;
import com.miroro.findingmetv.utils.UniversalImageLoaderUtil;
import com.miroro.findingmetv.utils.Utils;
import com.melink.baseframe.utils.DensityUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Instances only carry the width bounds used by the bind methods. The conversion methods and
 * getHttpUrl4Uri are static and need no instance.
 */
public class MsgTools {
    /**
     * Computed once in the constructor as 10% of screen height; a 1920 px tall screen gives 192.
     */
    private int mMinItemWidth;// 设置对话框的最小宽度

    private int mMaxItemWidth;// 设置对话框的最大宽度
    /**
     * Filled from the screen size in the constructor, then replaced with 500 by the first setImg
     * call. The width bounds are derived before that happens, so they keep the real screen values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Lazily created by init and held for the whole process.
     */
    public static MsgTools msgTools;
    /**
     * For a 1080 x 1920 screen the maximum is 540 px and the minimum is 192 px. The minimum comes
     * from the height, not the width.
     */
    public MsgTools(Context _context) {
        screenWidth = AppDB.getScreenWidth(_context);
        screenHeight = AppDB.getScreenHeight(_context);
        // 设置最大宽度值
        mMaxItemWidth = (int) (screenWidth * 0.5f);
        // 设置最小宽度值
        mMinItemWidth = (int) (screenHeight * 0.1f);
    }
    /**
     * A later call with a different Context still returns the first instance, so the first
     * caller's screen size fixes the width bounds.
     */
    public static MsgTools init(Context _context){
        if(msgTools==null){
            msgTools=new MsgTools(_context);
        }
        return msgTools;
    }

    /**
     * The view's tag must be a TextMsgHolder set by setTagWithHolder for MSGTYPE_OTHER_TEXT; any
     * other holder fails the cast. Avatar and name are bound first, then the text or sticker body.
     */
    public void handleTextMessage(Context context, View _view, MsgItem _data, String from) {
        TextMsgHolder holder = (TextMsgHolder) _view.getTag();
        handleBaseMessage(context, holder, _data, from);
        // When the content is empty, nothing is set on holder.msg.
        if (!StringUtils.isEmpty(_data.getContent())) {
            // isBigFace is filled only by setMsgItem for the big_face_message and mixed_message
            // tags, so plain text always takes the else branch.
            if(!StringUtils.isEmpty(_data.getIsBigFace())) {// 是自定义发表情
                try {
                    // If the flag is set but the extra array is empty, the body is left unset.
                    if (!StringUtils.isEmpty(_data.getExtra())) {
                        JSONArray json = new JSONArray(_data.getExtra());
                        // Only the exact string "true" shows a 100 dp sticker built from the
                        // parsed array. Any other non-empty flag value shows plain text with 30 dp
                        // emoji, like the else branch.
                        if ("true".equals(_data.getIsBigFace())) { // 是大图
                            holder.msg.showMessage(_data.getContent(), "facetype", json);
                            holder.msg.setStickerSize(DensityUtils.dip2px(context, 100f));
                        } else {
                            holder.msg.setText(_data.getContent());
                            holder.msg.setEmojiSize(DensityUtils.dip2px(context, 30f));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                holder.msg.setText(_data.getContent());
                holder.msg.setEmojiSize(DensityUtils.dip2px(context, 30f));
            }
        }
    }

    /**
     * Expects an ImageMsgHolder tag. The displayed size comes from the stored picture ratio, and
     * the picture comes from the remote URI.
     */
    public void handleImageMessage(Context context, View _view, MsgItem _data, String from) {
        ImageMsgHolder holder = (ImageMsgHolder) _view.getTag();
        // Clearing first keeps a reused row from showing its previous picture while the new one
        // loads.
        holder.ivphoto.setImageResource(0);
        handleBaseMessage(context, holder, _data, from);
        // For an ImageMessage this is the message's extra string. For GRABREDPURSE it is the
        // data's picture_ratio.
        String extra = _data.getPicRatio();
        if (!StringUtils.isEmpty(extra)) {
            // Sizing happens before the Glide load so the image lands in a view with its final
            // bounds.
            setImg(extra, holder.ivphoto);
        }
        Log.e("MsgTools", "我是图片比例："+extra);
        String url = _data.getRemoteUri();
        if (!StringUtils.isEmpty(url)) {
            // The URL was built by getHttpUrl4Uri, so it holds only scheme, host and path.
            Glide.with(context).load(url).into(holder.ivphoto);
        }
    }

    /**
     * The ratio is width divided by height. A non-numeric string throws NumberFormatException from
     * parseDouble. The image view's layout params must be FrameLayout.LayoutParams, or the cast
     * fails.
     */
    public void setImg(String picRatio, ImageView ivphoto) {
        Double d = Double.parseDouble(picRatio);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ivphoto.getLayoutParams();
        // With the base fixed at 500, a ratio of 0.5 gives width 125 and height 250. A ratio of 2
        // gives 200 x 100, and a ratio of exactly 1 gives 166 x 166.
        screenWidth=500;
        if (d < 1.0) {
            param.width = screenWidth / 4;
        } else if (d > 1.0) {
            param.width = screenWidth * 2 / 5;
        }else{
            param.width = screenWidth / 3;
        }
        // A ratio of 0 falls into the first branch for width 125 and keeps the view's previous
        // height, which also avoids dividing by zero.
        if(d!=0){
            param.height = (int)(param.width / d);
        }
        ivphoto.setLayoutParams(param);
    }


    /**
     * Expects a VoiceMsgHolder tag. getMsgItem marks voice items MSGTYPE_INVALID, so formatMsg
     * output never reaches this method.
     */
    public void handleVoiceMessage(Context context, View _view, MsgItem _data, String from) {

        VoiceMsgHolder holder = (VoiceMsgHolder) _view.getTag();
        handleBaseMessage(context, holder, _data, from);
        int duration = _data.getDuration();
        holder.voiceTime.setText(duration + "s");
        ViewGroup.LayoutParams lParams = holder.voiceLength.getLayoutParams();
        // The width grows linearly from the minimum. With bounds 192 and 540, each second adds 9
        // px, so 10 s gives 282. Duration is not capped: 60 s gives 732, and longer clips grow
        // past that.
        lParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f) * duration);
        holder.voiceLength.setLayoutParams(lParams);

    }
    /**
     * Passing "GROUP" keeps the name visible. Only avatar and name are bound; setTagWithHolder
     * also gives this holder class to the dice, finger and system packet types.
     */
    public void handleFHBCommandMessage(Context context, View _view, MsgItem msg){
        CommandMsgFaHongBaoHolder holder=(CommandMsgFaHongBaoHolder)_view.getTag();
        handleBaseMessage(context, holder, msg, "GROUP");
    }
    /**
     * Binds the QANDA item: avatar and name through handleBaseMessage, then the question text.
     */
    public void handleFQHBCommandMessage(Context context, View _view, MsgItem msg){
        QuestionMsgHolder holder=(QuestionMsgHolder)_view.getTag();
        handleBaseMessage(context, holder, msg, "GROUP");
        holder.tv_content.setText(msg.getContent());
    }
    /**
     * Skips handleBaseMessage and always binds the target side, which for QDQANDA items is the
     * grabber. When the target avatar is empty, name, question and answer are left unset as well.
     */
    public void handleQdQandACommandMessage(Context context, View _view, MsgItem msg){
        CommandMsgQdQandAHolder holder=(CommandMsgQdQandAHolder)_view.getTag();
        String url=msg.getTargetAvatar();
        if (!StringUtils.isEmpty(url)) {
            UniversalImageLoaderUtil.create(context).displayRoundImg(holder.head, url);
            holder.name.setText(msg.getTargetName());
            holder.tvQuestion.setText(msg.getContent());
            holder.tvAnswer.setText(msg.getAnswer());
        }
    }

    /**
     * Binds a GRABREDPURSE item from its target (grabber) fields. Everything, including the
     * picture, is skipped when the target avatar is empty.
     */
    public void handleQHBCommandMessage(Context context, View _view, MsgItem msg){
        CommandMsgQiangHongBaoHolder holder=(CommandMsgQiangHongBaoHolder)_view.getTag();
        String avatar=msg.getTargetAvatar();
        if (!StringUtils.isEmpty(avatar)) {
            UniversalImageLoaderUtil.create(context).displayRoundImg(holder.head, avatar);
            holder.name.setText(msg.getTargetName());
            // grabStatus comes from the data's "success" value, read with getIntValue; 1 shows the
            // success icon and any other value shows the fail icon.
            if(msg.getGrabStatus() ==1) {
                holder.iv_type.setImageResource(R.mipmap.success_grab);
            }else{
                holder.iv_type.setImageResource(R.mipmap.fail_grab);
            }
            // 与自己无关的消息加载缩略图
            String url = msg.getRemoteUri();
            // Built before the emptiness check, so it is only used when url is non-empty.
            String url1=url+"@_40-20bl";
            if(!StringUtils.isEmpty(url)) {
                String myId = UserDB.getUserId(context);
                // The full URL is loaded when the current user is the sender (userId) or the
                // grabber (targetUserId). Everyone else gets the suffixed URL.
                if (msg.getUserId().equals(myId) || msg.getTargetUserId().equals(myId)) {
                    Glide.with(context).load(url).into(holder.iv_photo);
                } else {
                    Glide.with(context).load(url1).into(holder.iv_photo);
                }
            }
        }
    }


    public void handleQXXRCommandMessage(Context context, View _view, MsgItem msg){
        CommandMsgXiaoXianRouHolder holder=(CommandMsgXiaoXianRouHolder)_view.getTag();
        handleBaseMessage(context, holder, msg, "GROUP");
        holder.tv_content.setText(msg.getContent());
        String url=msg.getPicUrl();
        if(!StringUtils.isEmpty(url)) {
            UniversalImageLoaderUtil.create(context).displaySquareImg(holder.iv_pic, url);
        }
    }

    /**
     * 设置头像和昵称
     * @param context
     * @param holder
     * @param msg
     * @param from
     */
    private void handleBaseMessage(Context context, MsgHolderBase holder, MsgItem msg, String from) {
        // In the shown code showType is set to "1" (current user) or "3". "3" matches neither
        // branch here, so head and name are left untouched for it.
        if ("1".equals(msg.showType())) {
            String url = msg.getUserAvatar();
            // An empty avatar URL also skips the name, so both keep whatever the reused row last
            // showed.
            if (!StringUtils.isEmpty(url)) {
                UniversalImageLoaderUtil.create(context).displayRoundImg(holder.head, url);
                if(from.equals("GROUP")){
                    holder.name.setText(msg.getUserName());
                }else{
                    // INVISIBLE keeps the name's space in the layout. Nothing here sets it back to
                    // visible.
                    holder.name.setVisibility(View.INVISIBLE);
                }
            }
        }else if("2".equals(msg.showType())){
            String url = msg.getTargetAvatar();
            if (!StringUtils.isEmpty(url)) {
                UniversalImageLoaderUtil.create(context).displayRoundImg(holder.head, url);
                if(from.equals("GROUP")){
                    holder.name.setText(msg.getTargetName());
                }else{
                    holder.name.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public static String getHttpUrl4Uri(Uri uri) {
        return uri == null ? "" : uri.getScheme() + "://" + uri.getHost() + uri.getEncodedPath();
    }

    /** The whole Uri, or "" when there is none. */
    private static String getUriString(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    /**
     * Converts the messages in order and leaves out join, leave, join-group and fresh-meat
     * notices, messages tagged invalid, and any item whose type is MSGTYPE_INVALID. An empty
     * input gives an empty list.
     */
    public static List<MsgItem> formatMsg(Context context,List<Message> listdata) {
        // Each kept message becomes one item in the input order.
        List<MsgItem> resultAdapterItems = new ArrayList<>();
        MsgItem item = null;
        // Each call to getMsgItem reads and then overwrites the stored "sendtime". The list must
        // therefore be passed in display order for the time dividers to compare neighbouring
        // messages.
        for (Message data : listdata) {
            item = getMsgItem(data, context);
            // The tag comes from the text extra "type" or the command name, and setCommandNotiMsg
            // or setCommandMsg set MsgTag.MSGTYPE_INVALID for empty notification data and unknown
            // commands. Join, leave and fresh-meat commands keep their own tags, so they are
            // dropped here even though setCommandMsg fills their fields.
            if (!MsgTag.JOINROOM.equals(item.getMsgTag()) && !MsgTag.OUTROOM.equals(item.getMsgTag()) && !MsgTag.JOINGROUP.equals(item.getMsgTag()) && !MsgTag.FRESHMEAT.equals(item.getMsgTag()) && !MsgTag.MSGTYPE_INVALID.equals(item.getMsgTag()) && (MsgType.MSGTYPE_INVALID != item.getItemType())) {
                resultAdapterItems.add(item);
            }

        }
        return resultAdapterItems;
    }


    /**
     * Builds one item: common fields and the time divider first, then fields by content class. Any
     * other content class gets only the common fields.
     */
    public static MsgItem getMsgItem(Message message, Context context) {
        String myId = UserDB.getUserId(context);
        MsgItem item = new MsgItem();
        item.setMessageId(message.getMessageId());
        item.setReceivedTime(message.getReceivedTime());
        item.setSendTime(message.getSentTime());
        item.setSenderUserId(message.getSenderUserId());
        item.setMsgType(message.getConversationType().name());
        item.setTargetId(message.getTargetId());
        // 聊天界面显示时间分割线
        long sendtime = SharedPrefsUtils.getPrefLong(context, "sendtime", -1);
        if (sendtime != -1) {
            item.setShowTime(Utils.isShowTime(item.getSendTime(), sendtime));
        }
        // 保存最新发送时间
        SharedPrefsUtils.setPrefLong(context, "sendtime", item.getSendTime());
        // 用户信息
        MessageContent m = message.getContent();
        // Text, image and voice content carry the sender's UserInfo. Command content goes through
        // the branches below instead.
        if ((m instanceof TextMessage) || (m instanceof ImageMessage) || (m instanceof VoiceMessage)) {// 文本 图片 语音
            UserInfo userInfo = m.getUserInfo();
            String userId = "";
            if (userInfo != null) {
                userId = userInfo.getUserId();
                // A match with the current user fills the user side and showType "1"; anyone else
                // fills the target side. Without UserInfo neither side is filled, and userId stays
                // "".
                if (myId.equals(userId)) {
                    item.setShowType("1");
                    item.setUserId(userId);
                    item.setUserName(userInfo.getName());
                    item.setUserAvatar(getHttpUrl4Uri(userInfo.getPortraitUri()));
                } else {
                    item.setTargetUserId(userId);
                    item.setTargetName(userInfo.getName());
                    item.setTargetAvatar(getHttpUrl4Uri(userInfo.getPortraitUri()));
                }
            }

            // 判断是否是文本类型的消息
            if (m instanceof TextMessage) {
                // setMsgItem runs first, so the type set next is the final one for every text
                // message, whatever tag the extra gave.
                setMsgItem(context, item, m);
                item.setItemType(MsgType.MSGTYPE_OTHER_TEXT);
            } else if (m instanceof ImageMessage) { // 图片
                ImageMessage imageMessage = (ImageMessage) m;
                item.setItemType(MsgType.MSGTYPE_OTHER_IMAGE);
                // This extra string is the ratio that handleImageMessage passes to setImg.
                item.setPicRatio(imageMessage.getExtra());
                item.setLocalUri(getHttpUrl4Uri(imageMessage.getLocalUri()));
                item.setRemoteUri(getHttpUrl4Uri(imageMessage.getRemoteUri()));
            } else if (m instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) m;
                // Both branches set MSGTYPE_INVALID, so formatMsg always drops voice messages.
                // getUri must not be null here.
                if (myId.equals(userId)) {
                    item.setItemType(MsgType.MSGTYPE_INVALID);
                } else {
                    item.setItemType(MsgType.MSGTYPE_INVALID);
                }
                item.setVoiceUri(voiceMessage.getUri().getPath());
                item.setDuration(voiceMessage.getDuration());
            }

        } else if (m instanceof CommandNotificationMessage) {
            CommandNotificationMessage commandNotificationMessage = (CommandNotificationMessage) m;
            // When the data is judged empty, the item is tagged invalid and formatMsg drops it.
            if (!Utils.isEmpty(commandNotificationMessage.getData())) {
                setCommandNotiMsg(item, myId, commandNotificationMessage);
            } else {
                item.setMsgTag(MsgTag.MSGTYPE_INVALID);
            }
        } else if (m instanceof CommandMessage) {
            // Preset from the conversation target; join, fresh-meat and leave commands overwrite
            // it with the data's userId.
            item.setTargetUserId(message.getTargetId());
            CommandMessage commandMessage = (CommandMessage) m;
            if (!Utils.isEmpty(commandMessage.getData())) {
                setCommandMsg(item, myId, commandMessage);
            }
        }
        return item;
    }

    private static void setMsgItem(Context context, MsgItem item, MessageContent m) {
        if (m instanceof TextMessage) { // 文本消息
            TextMessage textMessage = (TextMessage) m;
            item.setContent(textMessage.getContent());
            String extra = textMessage.getExtra();
            String msgName = "";
            JSONObject obj = null;
            // Any parse or lookup exception resets msgName to "". As a result, the P_M_QXXR and
            // sticker branches below only run when obj was parsed and is non-null.
            if (!StringUtils.isEmpty(extra)) {
                String answer = "";
                try {
                    obj = JSON.parseObject(extra);
                    if (obj.containsKey("type")) {
                        msgName = obj.getString("type");
                    }
                    if (obj.containsKey("answer")) {
                        answer = obj.getString("answer");
                    }
                } catch (Exception e) {
                    msgName = "";
                }
                item.setAnswer(answer);
                // Tag and answer are set only when an extra exists. A text without extra keeps its
                // tag unset and passes formatMsg's tag checks.
                item.setMsgTag(msgName);
            }
            // Moves the sender to the user fields from the JSON, not from UserInfo. The type
            // written here equals the one getMsgItem sets right after.
            if (MsgTag.P_M_QXXR.equals(msgName)) {
                String userId = obj.getString("userId");
                String nick = obj.getString("nick");
                String avatarUrl = obj.getString("avatarUrl");
                item.setUserId(userId);
                item.setUserName(nick);
                item.setUserAvatar(avatarUrl);
                item.setItemType(MsgType.MSGTYPE_OTHER_TEXT);
            }else if(MsgTag.BIG_FACE_MESSAGE.equals(msgName) || MsgTag.MIXED_MESSAGE.equals(msgName)){
                // "jsonarray" must hold JSON array text, because handleTextMessage parses it with
                // org.json's JSONArray. "isBigFace" must be "true" for a sticker.
                item.setExtra(obj.getString("jsonarray"));
                item.setIsBigFace(obj.getString("isBigFace"));
            }
        }

    }

    /**
     * 设置命令通知信息
     */
    private static void setCommandNotiMsg(MsgItem item, String myId, CommandNotificationMessage commandNotificationMessage) {
        // userInfo is read from the notification content itself. The dice, finger, barrage,
        // flash-image and system-packet branches use it for the avatar and name.
        String msgName = commandNotificationMessage.getName();
        UserInfo userInfo=commandNotificationMessage.getUserInfo();
        // Set before branching, so an unmatched name stays the tag. formatMsg then keeps the item
        // unless its type is MSGTYPE_INVALID.
        item.setMsgTag(msgName);
        // Parsed once, and each branch below reads its own keys from it.
        JSONObject obj = JSON.parseObject(commandNotificationMessage.getData());
        Log.e("MsgTools", "我是融云数据：" +obj.toString());
        // When the current user grabbed, only the user side and showType "1" are set and the item
        // type is not assigned here. Another grabber fills the target side and sets the
        // QIANGXIAOXIANROU type.
        if (MsgTag.GRABXIAOXIANROU.equals(msgName)) { // 抢消线肉

            String grabberuserId = obj.getString("userId_Grab");
            if (myId.equals(grabberuserId)) {
                item.setShowType("1");
                item.setUserId(grabberuserId);
                item.setUserName(obj.getString("nick_Grab"));
                item.setUserAvatar(obj.getString("avatarUrl_Grab"));
            } else {
                item.setTargetUserId(grabberuserId);
                item.setTargetName(obj.getString("nick_Grab"));
                item.setTargetAvatar(obj.getString("avatarUrl_Grab"));
                item.setItemType(MsgType.MSGTYPE_OTHER_QIANGXIAOXIANROU);
            }
            item.setPicUrl(obj.getString("url"));
            // A nick of "A" and content of "hi" give "@A\t\thi". The two tabs separate the mention
            // from the text.
            String content = "@" + obj.getString("nick") + "\t\t" + obj.getString("content");
            item.setContent(content);
            item.setKeyBonuses(obj.getString("bonuses"));
        } else if (MsgTag.SENDREDPURSE.equals(msgName)) {    // 全员发红包
            // The sender goes on the target side with the FAHONGBAO type. The picture goes to
            // picUrl, while the QANDA branch stores the same "url" key in remoteUri.
            String userid = obj.getString("userId");
            item.setItemType(MsgType.MSGTYPE_OTHER_FAHONGBAO);
            item.setTargetUserId(userid);
            item.setTargetName( obj.getString("nick"));
            item.setTargetAvatar( obj.getString("avatarUrl"));

            item.setPicUrl(obj.getString("url"));
            item.setTargetSex( obj.getString("sex"));

            item.setContent(obj.getString("content"));
            item.setType( obj.getInteger("type"));

            item.setAwardid( obj.getString("awardId"));
            item.setAmount( obj.getString("amount"));

            item.setContent( obj.getString("content"));
            item.setNumber(obj.getIntValue("number"));

            item.setOppositesex(obj.getString("oppositesex"));
            // Each branch writes a fixed award-type string: "0" here and for GRABREDPURSE, "5" for
            // QANDA and QDQANDA, "9" for the dice tags and GM_SN_FINGER, "7" for GM_SN_FINGER_OK.
            item.setAwardType("0");
        } else if (MsgTag.QANDA.equals(msgName)) {    //全员问答红包
            // Fills the same keys as the red-packet branch, but with the QANDA type.
            String userId = obj.getString("userId");
            item.setItemType(MsgType.MSGTYPE_OTHER_QANDA_MESSAGE);
            item.setTargetUserId(userId);
            item.setTargetName(obj.getString("nick"));
            item.setTargetAvatar(obj.getString("avatarUrl"));

            item.setRemoteUri(obj.getString("url"));
            item.setTargetSex(obj.getString("sex"));

            item.setContent(obj.getString("content"));
            item.setType(obj.getInteger("type"));

            item.setAwardid(obj.getString("awardId"));
            item.setAmount(obj.getString("amount"));
            item.setContent(obj.getString("content"));
            item.setNumber(obj.getIntValue("number"));

            item.setOppositesex(obj.getString("oppositesex"));
            item.setAwardType("5");
        } else if (MsgTag.QDQANDA.equals(msgName)){ // 问和答
            item.setAwardid(obj.getString("awardId"));
            item.setRemoteUri(obj.getString("url"));
            // getIntValue yields 0 when "success" is missing, which the grab views treat like a
            // failure.
            item.setGrabStatus( obj.getIntValue("success"));
            item.setWillBeFriend( obj.getString("willBeFriend"));
            item.setAnswer( obj.getString("answer"));
            item.setContent(obj.getString("question"));
            String userId_Grab = obj.getString("userId_Grab");
            String userId=obj.getString("userId");
            // The asker goes on the user side and the grabber on the target side;
            // handleQdQandACommandMessage shows only the target side.
            item.setUserId(userId);
            item.setUserName(obj.getString("nick"));
            item.setUserAvatar(obj.getString("avatarUrl"));
            item.setTargetUserId(userId_Grab);
            item.setTargetName( obj.getString("nick_Grab"));
            item.setTargetAvatar(obj.getString("avatarUrl_Grab"));
            item.setAmount( obj.getString("amount"));
            item.setSuccessAmount( obj.getString("successAmount"));
            item.setCityName( obj.getString("cityName"));
            item.setTargetconstellation( obj.getString("constellation_Grab"));
            item.setTargetSex( obj.getString("sex_Grab"));
            item.setTargetAge( obj.getString("age_Grab"));
            item.setAwardType("5");
            // survivaltime is written only when the key is present, so a missing key leaves the
            // item's previous value.
            if (obj.getString("survivaltime") != null) {
                item.setSurvivaltime( obj.getString("survivaltime"));
            }
            item.setItemType(MsgType.MSGTYPE_OTHER_QDQANDA_MESSAGE);
            // "3" marks the current user as the sender. handleBaseMessage has no branch for it.
            if (myId.equals(userId)) {
                item.setShowType("3");
            }
        }else if (MsgTag.GRABREDPURSE.equals(msgName)) { // 抢红包
            // Same layout as QDQANDA, plus the picture ratio and the QIANGHONGBAO type.
            // handleQHBCommandMessage picks the full or suffixed picture by comparing both ids
            // with the current user.
            item.setPicRatio(obj.getString("picture_ratio"));
            item.setAwardid(obj.getString("awardId"));
            item.setRemoteUri(obj.getString("url"));
            item.setGrabStatus( obj.getIntValue("success"));
            item.setWillBeFriend( obj.getString("willBeFriend"));
            String userId_Grab = obj.getString("userId_Grab");
            String userId=obj.getString("userId");
            item.setUserId(userId);
            item.setUserName(obj.getString("nick"));
            item.setUserAvatar(obj.getString("avatarUrl"));
            item.setTargetUserId(userId_Grab);
            item.setTargetName( obj.getString("nick_Grab"));
            item.setTargetAvatar(obj.getString("avatarUrl_Grab"));
            item.setContent( obj.getString("content"));
            item.setAmount( obj.getString("amount"));
            item.setSuccessAmount( obj.getString("successAmount"));
            item.setCityName( obj.getString("cityName"));
            item.setTargetconstellation( obj.getString("constellation_Grab"));
            item.setTargetSex( obj.getString("sex_Grab"));
            item.setTargetAge( obj.getString("age_Grab"));
            item.setAwardType("0");
            if (obj.getString("survivaltime") != null) {
                item.setSurvivaltime( obj.getString("survivaltime"));
            }
            item.setItemType(MsgType.MSGTYPE_OTHER_QIANGHONGBAO);
            if (myId.equals(userId)) {
                item.setShowType("3");
            }
        } else if(MsgTag.GM_SN_TOUCH_RIES.equals(msgName)){
            // A user without a portrait gets an empty avatar. Other branches use getHttpUrl4Uri,
            // which drops the port and query.
            if (userInfo != null) {
                // The roller comes from UserInfo; without UserInfo the target side stays empty.
                String userId = userInfo.getUserId();
                item.setTargetUserId(userId);
                item.setTargetName(userInfo.getName());
                item.setTargetAvatar(getUriString(userInfo.getPortraitUri()));
            }
            // setTagWithHolder gives this type the same holder class as FAHONGBAO.
            item.setItemType(MsgType.MSGTYPE_OTHER_DICE_MESSAGE);
            item.setAwardid(obj.getString("awardId"));

            item.setPrice(obj.getString("unitPrice"));
            item.setContent(obj.getString("content"));
            // Count comes from "total", the overall price from "totalPrice" and the per-unit price
            // from "unitPrice".
            item.setNumber(obj.getIntValue("total"));
            item.setAmount(obj.getString("totalPrice"));
            item.setAwardType("9");
        }else if(MsgTag.GM_SN_FINGER.equals(msgName)){
            // Same field mapping as the dice branch, with the finger type.
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                item.setTargetUserId(userId);
                item.setTargetName(userInfo.getName());
                item.setTargetAvatar(getUriString(userInfo.getPortraitUri()));
            }
            item.setItemType(MsgType.MSGTYPE_OTHER_FINGER_MESSAGE);
            item.setAwardid(obj.getString("awardId"));
            item.setPrice(obj.getString("unitPrice"));
            item.setContent( obj.getString("content"));
            item.setNumber( obj.getIntValue("total"));
            item.setAmount( obj.getString("totalPrice"));
            item.setAwardType("9");
        }else if(MsgTag.GM_SN_TOUCH_RIES_OK.equals(msgName)){
            // Result of a dice round. The item is typed MSGTYPE_INVALID and formatMsg drops it,
            // but a direct getMsgItem caller still gets all the fields.
            item.setAwardid(obj.getString("awardId"));
            String userId_Grab = obj.getString("userId_Grab");
            String userId="";
            // The roller comes from UserInfo and the grabber from the data's "_Grab" keys.
            if(userInfo != null){
                userId = userInfo.getUserId();
                item.setUserId(userId);
                item.setUserName(userInfo.getName());
                item.setUserAvatar(getUriString(userInfo.getPortraitUri()));
            }
            item.setTargetUserId(userId_Grab);
            item.setTargetName( obj.getString("nick_Grab"));
            item.setTargetAvatar(obj.getString("avatarUrl_Grab"));

            item.setSuccessAmount( obj.getString("successAmount"));
            item.setWinnerId( obj.getString("wonner"));
            item.setCityName( obj.getString("cityName"));
            item.setTargetconstellation( obj.getString("constellation_Grab"));
            item.setTargetSex( obj.getString("sex_Grab"));
            item.setTargetAge( obj.getString("age_Grab"));

            item.setShowKey(obj.getString("showKey"));
            item.setTargetShowKey(obj.getString("showKey_Grab")); // 对方key
            item.setAwardType("9");
            if (obj.getString("survivaltime") != null) {
                item.setSurvivaltime( obj.getString("survivaltime"));
            }
            item.setItemType(MsgType.MSGTYPE_INVALID);
            // The grabber check runs first, so a user who is both sides gets "1".
            if(myId.equals(userId_Grab)){
                item.setShowType("1");
            }else if(myId.equals(userId)){
                item.setShowType("3");
            }
        }else if(MsgTag.GM_SN_FINGER_OK.equals(msgName)){
            // Same mapping as the dice result, but with award type "7".
            item.setAwardid(obj.getString("awardId"));
            String userId_Grab = obj.getString("userId_Grab");
            String userId="";
            if(userInfo != null){
                userId = userInfo.getUserId();
                item.setUserId(userId);
                item.setUserName(userInfo.getName());
                item.setUserAvatar(getUriString(userInfo.getPortraitUri()));
            }
            item.setTargetUserId(userId_Grab);
            item.setTargetName( obj.getString("nick_Grab"));
            item.setTargetAvatar( obj.getString("avatarUrl_Grab"));
            item.setSuccessAmount( obj.getString("successAmount"));
            item.setWinnerId( obj.getString("wonner"));
            item.setCityName( obj.getString("cityName"));
            item.setTargetconstellation( obj.getString("constellation_Grab"));
            item.setTargetSex( obj.getString("sex_Grab"));
            item.setTargetAge( obj.getString("age_Grab"));
            item.setShowKey(obj.getString("showKey"));
            item.setTargetShowKey(obj.getString("showKey_Grab")); // 对方key
            item.setAwardType("7");
            item.setItemType(MsgType.MSGTYPE_INVALID);
            if (obj.getString("survivaltime") != null) {
                item.setSurvivaltime( obj.getString("survivaltime"));
            }
            if(myId.equals(userId_Grab)){
                item.setShowType("1");
            }else if(myId.equals(userId)){
                item.setShowType("3");
            }
        } else if (MsgTag.GM_SN_BARRAGE.equals(msgName)) {    // 弹幕信息
            // Barrage text is kept in content, but the invalid type keeps it out of formatMsg's
            // list.
            item.setItemType(MsgType.MSGTYPE_INVALID);
            if (userInfo != null) {
                item.setTargetUserId( userInfo.getUserId());
                item.setTargetName( userInfo.getName());
                item.setTargetAvatar(getUriString(userInfo.getPortraitUri()));
            }
            item.setContent(obj.getString("content"));
        }  else if (MsgTag.GM_SN_PA.equals(msgName) || MsgTag.ROOM_PA_BIRTHDAY.equals(msgName) || MsgTag.ROOM_PA_TUCAO.equals(msgName) || MsgTag.ROOM_PA_BIAOBAI.equals(msgName)) { // 房间闪图
            // Four tags share this flash-image mapping. The target's name and avatar come from
            // UserInfo, but the target id comes from the data.
            item.setPicUrl(obj.getString("photoUrl"));
            item.setSeconds(obj.getString("seconds"));
            if (userInfo != null) {
                item.setTargetAvatar(getHttpUrl4Uri(userInfo.getPortraitUri()));
                item.setTargetName(userInfo.getName());
            }
            item.setTargetUserId(obj.getString("userId"));
            item.setContent(obj.getString("title"));
            item.setPicRatio(obj.getString("picture_ratio"));
            item.setItemType(MsgType.MSGTYPE_INVALID);
        } else if (MsgTag.GM_SN_PA_FOR_OTHER.equals(msgName)) { // 为他人发送的闪图
            // Flash image sent for someone else: sender and recipient both come from the data
            // keys, not UserInfo.
            item.setUserId(obj.getString("userId"));
            item.setUserName(obj.getString("nick"));
            item.setUserAvatar(obj.getString("avatarUrl"));
            item.setPicUrl(obj.getString("photoUrl"));
            item.setSeconds(obj.getString("seconds"));
            item.setTargetName(obj.getString("toNick"));
            item.setTargetUserId(obj.getString("toUserId"));
            item.setTargetAvatar(obj.getString("toUserAvatarUrl"));
            item.setContent(obj.getString("title"));
            item.setPicRatio(obj.getString("picture_ratio"));
            item.setItemType(MsgType.MSGTYPE_INVALID);
        } else if (MsgTag.SEND_SYS_RED_MS.equals(msgName)) { // 系统 红包
            if (userInfo != null) {
                item.setTargetUserId(userInfo.getUserId());
                item.setTargetName(userInfo.getName());
                item.setTargetAvatar(getUriString(userInfo.getPortraitUri()));
            }
            item.setAwardid(obj.getString("marketingId"));
            item.setContent( obj.getString("marketingName"));    //系统红包标题
            item.setAmount(obj.getString("goodsTotal"));    //系统红包礼物总数量 amount
            item.setAwardType(obj.getString("goodsClassTotal"));  //红包总个数 awardType
            // The only branch from here down with a type that inflateViewById renders.
            item.setItemType(MsgType.MSGTYPE_SEND_SYS_PACKET);
        }  else if (MsgTag.GM_SN_GIFT.equals(msgName)) { // 送花 送礼物
            // The gift's sender and recipient come from the data; the gift name and icon become
            // content and picUrl.
            item.setUserId(obj.getString("userId"));
            item.setUserName( obj.getString("nick"));
            item.setUserAvatar( obj.getString("avatarUrl"));
            item.setTargetUserId(obj.getString("toUserId"));
            item.setTargetName( obj.getString("toUserNick"));
            item.setTargetAvatar( obj.getString("toUserAvatarUrl"));
            item.setContent( obj.getString("goodsName"));
            item.setPicUrl( obj.getString("goodsIconUrl"));
            item.setItemType(MsgType.MSGTYPE_INVALID);
        } else if (MsgTag.ROOM_NOTICE.equals(msgName)) { // 房间通知
            // Only the notice text is kept, and the invalid type keeps it out of formatMsg's list.
            item.setItemType(MsgType.MSGTYPE_INVALID);
            item.setContent( obj.getString("content"));
        } else if (-2 == item.getItemType()) {
            item.setMsgTag(MsgTag.MSGTYPE_INVALID);
        }
    }

    /**
     * 设置命令信息
     */
    private static void setCommandMsg(MsgItem item, String myId, CommandMessage _message) {
        String msgName = _message.getName();
        // Set before branching, so JOINROOM, OUTROOM and fresh-meat items keep their tag and are
        // dropped by formatMsg.
        item.setMsgTag(msgName);
        // For GM_SN_PROP the raw data string becomes the award type without JSON parsing.
        if (MsgTag.GM_SN_PROP.equals(msgName)) {
            item.setAwardType(_message.getData());
        } else {
            JSONObject obj = JSON.parseObject(_message.getData());
            // Fills the joining user's profile and location fields on the target side.
            if (MsgTag.JOINROOM.equals(msgName)) {
                item.setTargetUserId( obj.getString("userId"));
                item.setTargetName( obj.getString("nick"));
                item.setTargetAvatar( obj.getString("avatarUrl"));
                item.setBirthday( obj.getString("birthday"));
                item.setCityName( obj.getString("cityName"));
                item.setLatitude(obj.getString("latitude"));
                item.setLongitude( obj.getString("longitude") );
                item.setTargetSex(obj.getString("sex"));
            } else if (MsgTag.FRESHMEAT.equals(msgName)) {
                item.setTargetUserId( obj.getString("userId"));
                item.setFreshManId( obj.getString("freshman_id"));
                item.setTargetName( obj.getString("nick"));
                item.setTargetAvatar( obj.getString("avatarUrl"));
            } else if (MsgTag.OUTROOM.equals(msgName)) {
                item.setTargetUserId( obj.getString("userId"));
            } else {
                // Any other command name is tagged invalid and filtered out.
                item.setMsgTag(MsgTag.MSGTYPE_INVALID);
            }
        }
    }

    /**
     * Returns null for any type without a layout, including MSGTYPE_INVALID. Each type here must
     * have a matching holder in setTagWithHolder.
     */
    public View inflateViewById(AdapterBaseVS _adapter, int item_view_type) {
        // Stays null for every type not listed, and setTagWithHolder then gets a null view if
        // called with it.
        View _view = null;
        switch (item_view_type) {
            case MsgType.MSGTYPE_OTHER_TEXT:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_text, null);
                break;
            case MsgType.MSGTYPE_OTHER_IMAGE:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_image, null);
                break;
            case MsgType.MSGTYPE_OTHER_VOICE:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_voice, null);
                break;
            case MsgType.MSGTYPE_OTHER_FAHONGBAO:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_command_fhb, null);
                break;
            case MsgType.MSGTYPE_OTHER_QIANGHONGBAO:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_command_qhb, null);
                break;
            case MsgType.MSGTYPE_OTHER_QIANGXIAOXIANROU:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_command_qxxr, null);
                break;
            case MsgType.MSGTYPE_OTHER_QANDA_MESSAGE:
                _view = _adapter.inflateView(R.layout.item_chat_other_message_qanda, null);
                break;
            case MsgType.MSGTYPE_OTHER_QDQANDA_MESSAGE:
                _view = _adapter.inflateView(R.layout.item_other_message_qdqanda, null);
                break;
            case MsgType.MSGTYPE_OTHER_DICE_MESSAGE: //骰子
                _view = _adapter.inflateView(R.layout.item_chat_other_message_command_dice, null);
                break;
            case MsgType.MSGTYPE_OTHER_FINGER_MESSAGE: //举手赛
                _view = _adapter.inflateView(R.layout.item_chat_other_message_command_finger, null);
                break;
            case MsgType.MSGTYPE_SEND_SYS_PACKET: //系统红包
                _view = _adapter.inflateView(R.layout.item_chat_system_packet, null);
                break;
            default:

                break;
        }
        return _view;
    }

    /**
     * Must run on the view from inflateViewById with the same type, because each handle*Message
     * method casts the tag to the class chosen here. Unlisted types leave the tag unset.
     */
    public void setTagWithHolder(int item_view_type, View _view) {
        if (item_view_type == MsgType.MSGTYPE_OTHER_TEXT) {
            _view.setTag(new TextMsgHolder(_view));
        } else if (item_view_type == MsgType.MSGTYPE_OTHER_IMAGE) {
            _view.setTag(new ImageMsgHolder(_view));
        } else if (item_view_type == MsgType.MSGTYPE_OTHER_VOICE) {
            _view.setTag(new VoiceMsgHolder(_view));
        } else if (item_view_type == MsgType.MSGTYPE_OTHER_FAHONGBAO) {
            _view.setTag(new CommandMsgFaHongBaoHolder(_view));
        } else if (item_view_type == MsgType.MSGTYPE_OTHER_QIANGHONGBAO) {
            _view.setTag(new CommandMsgQiangHongBaoHolder(_view));
        } else if (item_view_type == MsgType.MSGTYPE_OTHER_QIANGXIAOXIANROU) {
            _view.setTag(new CommandMsgXiaoXianRouHolder(_view));
        }else if(item_view_type == MsgType.MSGTYPE_OTHER_QANDA_MESSAGE){
            _view.setTag(new QuestionMsgHolder(_view));
        }else if(item_view_type == MsgType.MSGTYPE_OTHER_QDQANDA_MESSAGE){
            _view.setTag(new CommandMsgQdQandAHolder(_view));
        }else if(item_view_type == MsgType.MSGTYPE_OTHER_DICE_MESSAGE){
            // Dice, finger and system packet rows reuse the FAHONGBAO holder class, so the bind
            // methods shown only fill avatar and name for them.
            _view.setTag(new CommandMsgFaHongBaoHolder(_view));
        }else if(item_view_type == MsgType.MSGTYPE_OTHER_FINGER_MESSAGE){
            _view.setTag(new CommandMsgFaHongBaoHolder(_view));
        }else if (item_view_type == MsgType.MSGTYPE_SEND_SYS_PACKET) {
            _view.setTag(new CommandMsgFaHongBaoHolder(_view));
        }
    }



    /**
     * View type ids. MSGTYPE_INVALID (-1) items are filtered out by formatMsg.
     */
    public interface MsgType {

        /**
         * Matches no case in inflateViewById or setTagWithHolder.
         */
        int MSGTYPE_INVALID = -1; // 无效消息
        int MSGTYPE_OTHER_TEXT = 1; // 文本消息
        int MSGTYPE_OTHER_IMAGE = 2; // 图片消息
        int MSGTYPE_OTHER_VOICE = 3; // 语音消息
        int MSGTYPE_OTHER_FAHONGBAO = 4; // 发红包
        int MSGTYPE_OTHER_QIANGHONGBAO = 5; // 抢红包
        int MSGTYPE_OTHER_QIANGXIAOXIANROU = 6; // 抢消线肉
        int MSGTYPE_OTHER_QANDA_MESSAGE = 7; // 问和答红包
        int MSGTYPE_OTHER_QDQANDA_MESSAGE = 8; // 问和答
        int MSGTYPE_OTHER_DICE_MESSAGE = 9; // 骰子
        int MSGTYPE_OTHER_FINGER_MESSAGE = 10; // 举手赛
        int MSGTYPE_SEND_SYS_PACKET = 11; //系统发红包
    }

    /**
     * Message names as they arrive in the Rong IM command data or in the text extra "type" field.
     * MSGTYPE_INVALID is a local marker used by formatMsg to drop items.
     */
    public interface MsgTag {
        /**
         * Matched against CommandNotificationMessage names in setCommandNotiMsg.
         */
        String GRABXIAOXIANROU = "qiangxiaoxianrou"; // 抢消线肉
        String SENDREDPURSE = "fahongbao"; // 红包
        String QANDA = "wendahongbao"; // 问和答
        String QDQANDA = "qd_wendahongbao"; // 问题回答
        String GRABREDPURSE = "qianghongbao"; // 抢红包
        String JOINGROUP = "jaruqun";
        String FRESHMEAT = "xiaoxianrou";
        String ROOM_PA_BIRTHDAY = "room_pa_birthday"; // 生日闪图
        String ROOM_PA_TUCAO = "room_pa_tucao";  // 吐槽闪图
        String ROOM_PA_BIAOBAI = "room_pa_biaobai"; // 表白闪图
        String ROOM_NOTICE = "room_notice";
        /**
         * Read from a text message's extra "type" in setMsgItem, not from a command name.
         */
        String P_M_QXXR = "P_M_QXXR";
        String BIG_FACE_MESSAGE = "big_face_message";
        String MIXED_MESSAGE = "mixed_message";
        /**
         * JOINROOM, OUTROOM and FRESHMEAT arrive as CommandMessage names in setCommandMsg;
         * JOINGROUP is only compared in formatMsg.
         */
        String JOINROOM = "JOINROOM";
        String OUTROOM = "OUTROOM";
        String GM_SN_PA = "GM_SN_PA";
        String GM_SN_PA_FOR_OTHER = "GM_SN_PA_FOR_OTHER";
        String GM_SN_GIFT = "GM_SN_GIFT";
        String GM_SN_BARRAGE = "GM_SN_BARRAGE";
        /**
         * Its data is taken as a plain string rather than JSON.
         */
        String GM_SN_PROP = "GM_SN_PROP";
        /**
         * Assigned locally for empty notification data, unknown commands and unmatched type -2
         * items.
         */
        String MSGTYPE_INVALID = "msgtype_invalied";
        String GM_SN_FINGER = "GM_SN_FINGER"; // 举手赛
        String GM_SN_FINGER_OK = "GM_SN_FINGER_OK"; // 举手赛结果
        String GM_SN_TOUCH_RIES = "GM_SN_TOUCH_RIES"; // 骰子
        String GM_SN_TOUCH_RIES_OK = "GM_SN_TOUCH_RIES_OK"; // 骰子结果
        String TAG_GM_SN_HBBQ = "GM_SN_HBBQ";
        String SEND_SYS_RED_MS = "SEND_SYS_RED_MS";
    }
}
