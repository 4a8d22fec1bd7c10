/*
 * Keys that choose which group of stickers a screen shows. The constants carry no data, and their
 * declaration order is their ordinal.
 */
package video.effect.onetouch.maker.trend.type;

/**
 * The sticker groups: the bundled asset groups, the DIY cut-outs and the Giphy downloads.
 */
public enum StickerTypeEnum {
    DIY, QMOJI, GIFEMOJI, RAINBOW, FOOTBALL, FLAG, SOCIAL_IOCN, CHILDHOOD, SUNGLASSES, UNICORN, PMOJI,
    GIFCMOJI, GIFLOVEDAY, LOVEDAY1, LOVEDAY2, GIFLIGHT, GIFTHUGLIFE, FIRE, EMOJI,
    MOTHERSDAY, MOTHERSDAY_1, MOTHERSDAY_2, GIPHY
}
