package com.cyratro.sdk;

import android.text.TextUtils;

/**
 * Хранит возможные типы баннеров
 */
public final class BannerType {

    /**
     * Парсит строку в тип баннера
     *
     * @param type Строка
     * @return Тип баннера
     */
    public static Placement parseBannerType(String type) {
        // Empty or null input, and any unrecognised name, give null. Matching ignores case.
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        Placement result = null;

        if (type.equalsIgnoreCase("ANDROID_STANDARD")) {
            // The standard type maps to TopScreen. BottomScreen and Any are never produced by this
            // parser.
            result = Placement.TopScreen;
        } else if (type.equalsIgnoreCase("ANDROID_FULLSCREEN")) {
            result = Placement.Fullscreen;
        } else if (type.equalsIgnoreCase("ANDROID_SQUARE")) {
            result = Placement.Square;
        } else if (type.equalsIgnoreCase("ANDROID_LINK")) {
            result = Placement.Link;
        } else if (type.equalsIgnoreCase("ANDROID_NOTIFICATION")) {
            result = Placement.Notification;
        } else if (type.equalsIgnoreCase("ANDROID_OFFER")) {
            result = Placement.Offer;
        }
        return result;
    }

    /**
     * Определяет возможные варианты размещения баннера
     */
    public static enum Placement {
        /**
         * Полноэкранный
         */
        Fullscreen,
        /**
         * Квадратный
         */
        Square,
        /**
         * Горизонтальный вверху экрана
         */
        TopScreen,
        /**
         * Горизонтальный внизу экрана
         */
        BottomScreen,
        /**Ссылка*/
        Link,
        /**Нотификация*/
        Notification,
        /**Оффер*/
        Offer,
        /**
         * Неизвестно
         */
        Any
    }

}
