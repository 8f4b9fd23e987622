/*
 * Keeps a TLS connection to an IM server over Netty that carries one text message per line, and
 * keeps reconnecting until disconnect() is called. executeConnect() calls connect(), which queues
 * an attempt on a small executor. Each attempt builds a fresh bootstrap and SocketClientHandler,
 * and the handler's callbacks are forwarded to the registered listeners. A lost connection or a
 * failed attempt calls reconnect(), which closes the old channel, usually sleeps for the reconnect
 * interval, and calls connect() again. mChannel, isConnecting and isDisConnecting are shared
 * between the caller, executor and event-loop threads and decide whether a new attempt may start.
 */
package com.brivovik.im.socket;

import com.eltetor.common.JsonFormatter;
import com.eltetor.core.BaseObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Socket的具体构建过程和IM服务器建立连接的过程
 */

public final class SocketClient extends BaseObject {

    /**
     * Counts messages in the current burst of received messages and exists only to throttle
     * logging; onReceiveMsg resets it when more than 50 ms have passed since lastReceiveTime.
     */
    private int stCount = 0;
    private  long lastReceiveTime = 0;
    /**
     * Supplies the host, port, reconnect interval and syncHostPort() check, which are read on
     * executor and event-loop threads.
     */
    private volatile SocketClientOption clientOption;
    /**
     * Set with getAndSet inside the executor task so only one connect attempt proceeds at a time.
     * It is cleared when the connect future completes, when starting the attempt throws, or when
     * host/port sync fails.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * While true, connect() and reconnect() return at once, so no new attempt starts during
     * disconnect(); disconnect() sets it back to false when it finishes.
     */
    private AtomicBoolean isDisConnecting = new AtomicBoolean(false);

    /**
     * Channel of the latest attempt, stored in initChannel before the connect completes. While it
     * is non-null connect() does nothing, so reconnect() and disconnect() must null it before a
     * new attempt can start.
     */
    private NioSocketChannel mChannel;
    private SslContext sslContext;


    private SocketClientHandler socketClientHandler;
    private Bootstrap bootstrap;
    private EventLoopGroup group;

    /**
     * Notified in insertion order of every state change forwarded from the current handler, plus
     * onConnecting and connect failures raised here.
     */
    private Collection<SocketClientStateListener> socketClientStateListeners;

    private ScheduledExecutorService executorService ;

    // 保持静态实例，为了 实现单例，但不强制（因为创建实例时没有保证单例).
    private static SocketClient mInstance;

    /**
     * Only prepares resources; no connection is made until executeConnect(). The newest instance
     * becomes the static target of sendMessage().
     */
    public SocketClient(SocketClientOption options) {
        clientOption = options;
        init();

        mInstance = this;
    }

    @Override
    protected void logMsg(String msg) {
        super.logMsg(msg);
    }

    @Override
    protected void logErr(Exception e) {
        super.logErr(e);
    }

    /**
     * If the SSL context cannot be created, the error is only logged.
     */
    private void init() {
        socketClientStateListeners = new ArrayList<>();
        try {
            sslContext = SslContext.newClientContext();
        } catch (Exception e) {
            logErr(e);
        }

        // Connect tasks run on this pool, and the host/port-sync failure branch sleeps on one of
        // its threads before retrying.
        executorService = Executors.newScheduledThreadPool(2);
        group = new NioEventLoopGroup();

    }

    // 每次连接都新写一个新的 socket handler
    private void initSocketHandler() {

        // Detaching the previous handler means late callbacks from the old channel, such as its
        // channelUnregistered, no longer reach listeners or start another reconnect.
        if (socketClientHandler != null) {
            socketClientHandler.setSocketClientStateListener(null);
        }

        socketClientHandler = new SocketClientHandler();
        socketClientHandler.setSocketClientStateListener(new SocketClientStateListener() {
            @Override
            public void onConnecting() {}

            @Override
            public void onConnected() {
                // Restores the static instance, which disconnect() clears, so sendMessage() works
                // again after a reconnect.
                mInstance = SocketClient.this;
                logMsg(Thread.currentThread().getId() + "(socketClient线程)--已登陆IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")");
                for (SocketClientStateListener listener : socketClientStateListeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onDisconnected() {
                logMsg(Thread.currentThread().getId() + "已断开与IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")的连接");

                for (SocketClientStateListener listener : socketClientStateListeners) {
                    listener.onDisconnected();
                }

                // Starts the delayed reconnect on whichever thread delivered the disconnect
                // callback.
                reconnect();
            }

            @Override
            public void onReceiveMsg(String msg) {
                // 50毫秒内连续收到的消息只详细记录前20条，之后每100条记录一次
                if((System.currentTimeMillis() - lastReceiveTime) > 50) {
                    // A gap over 50 ms starts a new burst. In a 250-message burst, messages 1–20
                    // are logged in full and then only counts 100 and 200 are logged.
                    stCount = 0;
                }
                lastReceiveTime = System.currentTimeMillis();
                stCount ++;
                if(stCount <= 20) {
                    logMsg(Thread.currentThread().getId() + "从IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")收到消息\n消息内容为：" + JsonFormatter.format(msg));
                } else {
                    if(stCount % 100 == 0) {
                        logMsg(String.format("已从IM服务器(host:%s    port:%s)收到消息 %d 条", clientOption.getHost(), clientOption.getPort(), stCount) );
                    }
                }
                for (SocketClientStateListener listener : socketClientStateListeners) {
                    listener.onReceiveMsg(msg);
                }

            }

            @Override
            public void onException(String msg) {
                logMsg(Thread.currentThread().getId() + "IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")连接异常\n异常信息为：" + msg);

                for (SocketClientStateListener listener : socketClientStateListeners) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onDisconnecting() {}
        });
    }

    // 构造连接服务器的 bootstrap （用群组=group ，并要设定的 参数）
    private void initBootStrap() {
        // A new bootstrap is built for every attempt so its channel initializer picks up the newly
        // created handler.
        bootstrap = new Bootstrap();

        // Must run before the initializer executes, because initChannel adds whatever
        // socketClientHandler holds at that moment.
        initSocketHandler();
        //bootstrap设置
        bootstrap.group(group) // 注册线程组
                .channel(NioSocketChannel.class) /* netty 提供了丰富的 Channel 实现. */
                .option(ChannelOption.SO_KEEPALIVE, true) // 设置套接字选项.
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 30000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    /*
                    不管你的事件处理器多么的强大，你也得先让它在合适的 ChannelPipeline 里工作起来啊，
                    其实它们是要被注册到通道处理器ChannelHandler里，然后ChannelHandler被塞到ChannelPipeline，
                    所以要编写ChannelInitializer的handler.
                     */
                    @Override
                    protected void initChannel(SocketChannel socketChannel) throws Exception {
                        // Stored before the connect outcome is known, so a concurrent connect()
                        // sees a channel and backs off.
                        mChannel = (NioSocketChannel) socketChannel; // 保存当前连接使用的通道

                        // SSL 处理器
                        socketChannel.pipeline().addLast(
                            sslContext.newHandler(socketChannel.alloc(), clientOption.getHost(), clientOption.getPort())
                        );
                        // 解决tcp粘包问题，解码器和编码器
                        socketChannel.pipeline().addLast(new DelimiterBasedFrameDecoder(32 * 1024, Delimiters.lineDelimiter()));
                        // Inbound order is TLS, then framing on \n or \r\n with at most 32768
                        // bytes per frame, then String decoding, then the handler. Outbound
                        // Strings are encoded and then encrypted, so every sender must append the
                        // line delimiter itself.
                        socketChannel.pipeline().addLast(new StringDecoder());
                        socketChannel.pipeline().addLast(new StringEncoder());
                        // 将socketClientHandler放入pipeline中
                        socketChannel.pipeline().addLast(socketClientHandler);
                    }
                });
    }



    // 获取新的 group ,并启动连接。
    public void executeConnect() {
        // Clears a leftover disconnect flag and recreates the event loop group that disconnect()
        // nulls, so a disconnected client can connect again.
        isDisConnecting.set(false);

        if (group == null) {
            group = new NioEventLoopGroup();
        }
        connect();
    }

    /*
        连接的核心执行体、断线后的重连
     */
    private void connect() {
        // Gives up without scheduling anything while disconnecting, when the group is gone or
        // shutting down, or when a channel already exists.
        if (isDisConnecting.get()) {
            return;
        }
        // group 为 null 代表执行连接操作之前，就调用了断开连接方法啊

        // 群组为 null ，或者群组已关闭，则不执行。
        if(group == null ||  group.isShutdown() || group.isShuttingDown() || group.isTerminated() ) {
            return;
        }

        if (mChannel != null) {
            return;
        }

        // The attempt runs off the caller's thread; connect() itself returns immediately.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (isDisConnecting.get()) {
                    return;
                }
                // If another task is already mid-attempt, this one quietly ends.
                if(isConnecting.getAndSet(true)) {
                    return;
                }
                // 当前线程要执行连接操作 并且一直重连
                if (clientOption.syncHostPort()) {
                    // Checked again because disconnect() may have shut the group down while this
                    // task was queued.
                    if(group == null ||  group.isShutdown() || group.isShuttingDown() || group.isTerminated() ) {
                        return;
                    }
                    try {
                        initBootStrap();
                        //启动客户端
                        bootstrap
                            .connect(clientOption.getHost(), clientOption.getPort())
                            .addListener(new GenericFutureListener<Future<? super Void>>() {
                                @Override
                                public void operationComplete(Future<? super Void> future) {
                                    // The flag is cleared before reconnect() runs, so the task
                                    // queued by the connect() it calls can start the next attempt.
                                    isConnecting.set(false);
                                    // Only failure is handled here; success is reported later by
                                    // the handler's channelActive through onConnected.
                                    if (!future.isSuccess()) {
                                        logMsg("登录IM服务器过程中出现错误->\n" + future.cause().getMessage() + "\n");

                                        for (SocketClientStateListener listener : socketClientStateListeners) {
                                            listener.onException(future.cause().getMessage());
                                        }
                                        reconnect();
                                    }
                                }
                            });

                        // connect() is asynchronous, so listeners get onConnecting before the
                        // outcome is known.
                        logMsg(Thread.currentThread().getId() + "正在登陆IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")");

                        for (SocketClientStateListener listener : socketClientStateListeners) {
                            listener.onConnecting();
                        }
                    } catch (Exception e) {
                        // Covers exceptions thrown while building the bootstrap or starting the
                        // connect, as opposed to failures reported by the future.
                        logErr(e);

                        for (SocketClientStateListener listener : socketClientStateListeners) {
                            listener.onException(e.getMessage());
                        }
                        isConnecting.set(false);
                        reconnect();
                    }
                } else {
                    // 同步(host:port)异常
                    isConnecting.set(false);
                    // Integer division in the log: 5000 ms is reported as 5 seconds, and 1500 ms
                    // as 1.
                    long reconnectMillions = clientOption.getReconnectMillions();
                    logMsg(String.format("获取 IP:Port 失败，将在 %d秒 后重连。", (reconnectMillions/1000)));
                    try {
                        TimeUnit.MILLISECONDS.sleep(reconnectMillions);
                        connect();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });



    }

    // 关闭旧通道后立即重新连接
    public void reconnectImmediately() {
        // Passes true, which calls connect() without waiting.
        reconnect(true);
    }

    // 关闭旧通道，等待重连间隔后再重连
    private void reconnect() {
        // Passes false, which takes the branch that sleeps for the reconnect interval before
        // connecting.
        reconnect(false);
    }

    /**
     * Does nothing while disconnecting. Otherwise it closes and nulls the channel so connect()'s
     * channel check passes. When not immediate, it blocks the calling thread for the reconnect
     * interval first.
     */
    private void reconnect(boolean immediately) {
        if (isDisConnecting.get()) {
            return;
        }
        if (mChannel != null) {
            try {
                // closeFuture() only returns the future and does not wait; close() starts the
                // asynchronous close.
                mChannel.closeFuture();
                mChannel.close();
                mChannel = null;
            } catch (Exception e) {
                logMsg(Thread.currentThread().getId() + "--关闭旧通道错误！！！错误信息->" + e.getMessage());
            }
        }

        if(immediately) {
            connect();
        } else {
            long msec = clientOption.getReconnectMillions();
            logMsg(String.format("连接失败，将在 %d秒 后重连。", (msec/1000)));
            try {
                TimeUnit.MILLISECONDS.sleep(msec); // 等待X秒后，在重连
                connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Only the first of overlapping disconnect() calls goes through.
        if (isDisConnecting.getAndSet(true)) {
            return;
        }
        // With no static instance, sendMessage() drops messages until the next onConnected.
        mInstance = null;
        if (group == null) {
            return;
        }

        try {
             if (mChannel != null) {
                 // onDisconnecting is sent only if the channel was still active; the closing steps
                 // below run either way.
                 if (mChannel.isActive()) {
                     logMsg(Thread.currentThread().getId() + "--正在断开与IM服务器(host:" + clientOption.getHost() + "    port:" + clientOption.getPort() + ")的连接");

                     for (SocketClientStateListener listener : socketClientStateListeners) {
                         listener.onDisconnecting();
                     }
                 }
                 mChannel.closeFuture();
                 mChannel.close();

                 mChannel = null;

             }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shutting the group down and nulling it makes any later connect() return at once until
        // executeConnect() creates a new group.
        group.shutdownGracefully();
        // Detaching the handler's listener drops callbacks that arrive afterwards from the closing
        // channel, so they cannot trigger reconnect(); listeners get the onDisconnected below
        // instead.
        if (socketClientHandler != null) {
            socketClientHandler.setSocketClientStateListener(null);
        }
        group = null;
        // Cleared so that a later executeConnect() can connect again.
        isDisConnecting.set(false);

        for (SocketClientStateListener listener : socketClientStateListeners) {
            listener.onDisconnected();
        }
    }


    public void addSocketClientStateListener(SocketClientStateListener listener) {
            socketClientStateListeners.add(listener);
    }

    public void removeSocketClientStateListener(SocketClientStateListener listener) {
            socketClientStateListeners.remove(listener);
    }

    public void clearSocketClientStateListener() {
            socketClientStateListeners.clear();
    }


    /**
     * Socket是否已经连接
     * @return
     */
    public boolean isConnected() {
        if (mChannel == null) {
            return false;
        }

        return mChannel.isActive();
    }

    public void sendMsg(String msg) {
        if (mChannel == null || !mChannel.isActive()) {
            return;
        }
        // The CRLF makes the message one line frame, the same delimiter used by the auth and
        // heartbeat strings.
        mChannel.writeAndFlush(msg + "\r\n");

        logMsg(Thread.currentThread().getId() + "--发送IM消息\n内容是：" + JsonFormatter.format(msg));
    }

    /**
     * Static route through the last connected or constructed instance. It silently drops the
     * message when there is no instance or it is not connected, and unlike sendMsg() it writes no
     * log.
     */
    public static void sendMessage(String msg) {
        if (SocketClient.mInstance == null) {
            return;
        }

        if (!SocketClient.mInstance.isConnected()) {
            return;
        }

        if (SocketClient.mInstance.mChannel != null && SocketClient.mInstance.mChannel.isActive()) {
            SocketClient.mInstance.mChannel.writeAndFlush(msg + "\r\n");
        }
    }
}
