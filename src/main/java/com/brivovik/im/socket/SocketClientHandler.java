/*
 * Inbound Netty handler at the end of the pipeline that SocketClient builds. On activation it
 * sends an authentication line and starts a heartbeat that reschedules itself on the channel's
 * event loop. Decoded lines, unregistration and exceptions are forwarded to the single listener
 * SocketClient sets. Its options come from IMManager.getOption() at construction, not from the
 * SocketClient's own option object.
 */
package com.brivovik.im.socket;

import com.eltetor.common.logger.LogUtil;
import com.brivovik.im.IMManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.TimeUnit;

public class SocketClientHandler extends ChannelInboundHandlerAdapter {

    /**
     * Read once when the handler is created, which happens on each connect attempt.
     */
    private SocketClientOption clientOption = IMManager.getOption();
    private SocketClientStateListener socketClientStateListener;

    SocketClientHandler() {}

    public void setSocketClientStateListener(SocketClientStateListener socketClientStateListener) {
        this.socketClientStateListener = socketClientStateListener;
    }

    /* IM 服务器连接成功的 回调. */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // 发送 IM登陆消息
        String authString = getAuthString();
        // The auth string already ends in CRLF and passes through StringEncoder. For client types
        // other than 1 or 3 an empty string is written.
        ctx.writeAndFlush(authString);
        LogUtil.LogMsg(SocketClientHandler.class, "已建立IM服务器连接，发送验证信息");

        // Heartbeats start only after the auth message has been queued.
        startHeartbeat(ctx.channel());

        if(socketClientStateListener != null) {
            socketClientStateListener.onConnected();
        }

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Only logs and doesn't call super; disconnection reaches the listener through
        // channelUnregistered instead.
        String clientIp = String.valueOf(ctx.channel().remoteAddress());
        LogUtil.LogMsg(SocketClientHandler.class, "Disconnected from: " + clientIp);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if(! (evt instanceof IdleStateEvent)) {
            return;
        }
        IdleStateEvent e = (IdleStateEvent) evt;
        if(e.state() == IdleState.READER_IDLE) {
            LogUtil.LogMsg(SocketClientHandler.class, "Socket disconnecting due to no inbound traffic");
            // Closing the channel leads to channelUnregistered, and through it to onDisconnected
            // and a reconnect.
            ctx.close();
        }
    }

    /* 接收来自IM服务器的数据 为消息 */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // With StringDecoder ahead in the pipeline, frames arrive as String. The ByteBuf branch
        // decodes raw bytes as UTF-8.
        if(msg instanceof String) {
            if(socketClientStateListener != null) {
                socketClientStateListener.onReceiveMsg((String)msg);
            }
            return;
        }

        ByteBuf buf=  (ByteBuf) msg;
        byte[] msgBytes = new byte[buf.readableBytes()];
        buf.readBytes(msgBytes);
        String strContent = new String(msgBytes, "utf-8");

        if (socketClientStateListener != null) {
            socketClientStateListener.onReceiveMsg(strContent);
        }
    }


    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        // This is the disconnect signal SocketClient reacts to by reconnecting.
        if(socketClientStateListener != null) {
            socketClientStateListener.onDisconnected();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        if(socketClientStateListener != null) {
            socketClientStateListener.onException(cause.getMessage());
        }
    }

    //启动心跳任务
    private void startHeartbeat(final Channel channel){
        // Ends the chain once the channel is inactive. Each run writes and then schedules the
        // next, so with a 30000 ms interval beats go out at about 30 s, 60 s, and so on after
        // connecting.
        if(channel == null || !channel.isActive()) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                channel.writeAndFlush(getHeartbeatString());
                startHeartbeat(channel);
            }
        };
        //按配置的心跳间隔发送
        channel.eventLoop().schedule(task, clientOption.getHeartBeatMillions(), TimeUnit.MILLISECONDS);
    }

    private synchronized String getAuthString(){
        // Type 1 sends the user ID as "i". Type 3 sends the provider ID as "i" plus the user ID as
        // "si" and the device ID as "di". Any other type gets an empty string.
        if(clientOption.getClientType() == 1) {
            return "{\"comtype\":6,\"i\":"+clientOption.getUserID()+",\"t\":"+clientOption.getClientType()+",\"os\":\""+ clientOption.getPlatformName() +"\",\"version\":\""+clientOption.getVersionName()+"\",\"data\":{\"token\":\""+clientOption.getUserToken()+"\"}}\r\n";
        } else if(clientOption.getClientType() == 3) {
            return "{\"comtype\":6,\"i\":"+clientOption.getProviderID()+",\"t\":"+clientOption.getClientType()+",\"si\":"+clientOption.getUserID()+",\"di\":\""+ clientOption.getDeviceID() +"\",\"os\":\""+clientOption.getPlatformName()+"\",\"version\":\""+ clientOption.getVersionName() +"\",\"data\":{\"token\":\""+ clientOption.getUserToken() +"\"}}\r\n";
        }
        return "";
    }


    private synchronized String getHeartbeatString(){
        if(clientOption.getClientType() == 1) {
            return "{\"comtype\":3,\"i\":"+clientOption.getUserID()+",\"t\":"+clientOption.getClientType()+"}\r\n";
        } else if (clientOption.getClientType() == 3) {
            return "{\"comtype\":3,\"i\":"+clientOption.getProviderID()+",\"t\":"+clientOption.getClientType()+",\"si\":"+clientOption.getUserID()+",\"di\":\""+ clientOption.getDeviceID() +"\"}\r\n";
        }
        return "";
    }


}
