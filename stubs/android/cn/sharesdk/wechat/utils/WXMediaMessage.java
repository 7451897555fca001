package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WeChat message (no registry serves it): the message a WeChat request
 * carries, with its media object.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
