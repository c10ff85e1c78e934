/*
 * Holds the data for one ad banner. BannerResponse fills it from server JSON, and it travels to
 * AdActivity as a Parcelable Intent extra. writeToParcel and the private Parcel constructor must
 * write and read the fields in exactly the same order and with the same types. Any new field has
 * to be added at the same position in both, or every later field is read shifted.
 */
package com.cyratro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratro.sdk.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для отображения рекламного баннера
 */
public class Banner implements Parcelable {

    /**
     * Parcelable needs this CREATOR so that getParcelableExtra can rebuild the banner through the
     * private constructor.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel parcel) {
            return new Banner(parcel);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    public BannerType.Placement type = null;
    public IntentUtils.LinkType openType = null;
    public int bannerId;
    public String status;
    public int campaignId;
    public String guid;
    public int imageWidth;
    public int imageHeight;
    /**
     * Отображаемый заголовок
     */
    public String title;
    /**
     * ссылка на картинку
     */
    public String image;
    /**
     * Собственно HTML - что мы покажем
     */
    public String html;
    /**
     * Флаг, указывающий, нужно ли перехватывать и самому обрабатывать навигацию по ссылкам, расположенным внутри этого HTML
     */
    public boolean openUrlsFromHtml = false;
    /**
     * ссылка, по которой перейдет пользователь, кликнув на баннере
     */
    public String url;
    public int contentWidth;
    public int contentHeight;
    public String description;
    public String buttonOkText;
    public String buttonCancelText;
    public String sdk;
    public String bundle;
    /**
     * Both lists start empty rather than null, so readList can append into them and BannerResponse
     * can add to them without a null check.
     */
    public List<String> externalUrls = new ArrayList<String>();
    public List<String> trackingPixelUrls = new ArrayList<String>();
    public int decoratorId;

    /**
     * конструктор
     */
    public Banner() {
    }

    private Banner(Parcel in) {
        // Enums travel by constant name and are restored with valueOf; null stays null.
        String typeName = in.readString();
        this.type = typeName == null ? null : BannerType.Placement.valueOf(typeName);
        String openTypeName = in.readString();
        this.openType = openTypeName == null ? null : IntentUtils.LinkType.valueOf(openTypeName);
        this.bannerId = in.readInt();
        this.status = in.readString();
        this.campaignId = in.readInt();
        this.guid = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.image = in.readString();
        this.html = in.readString();
        // The boolean travels as one byte: 1 for true, and any nonzero byte reads back as true.
        this.openUrlsFromHtml = in.readByte() != 0;
        // readList appends into the empty list made by the field initializer, so after unparceling
        // the list is never null.
        in.readList(this.externalUrls, List.class.getClassLoader());
        this.contentWidth = in.readInt();
        this.contentHeight = in.readInt();
        this.description = in.readString();
        this.buttonOkText = in.readString();
        this.buttonCancelText = in.readString();
        this.sdk = in.readString();
        this.bundle = in.readString();
        in.readList(this.trackingPixelUrls, List.class.getClassLoader());
        this.decoratorId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Enums are written by constant name, so renaming a constant makes valueOf fail when an
        // older parcel is read; a null enum is written as a null string.
        parcel.writeString(type == null ? null : type.name());
        parcel.writeString(openType == null ? null : openType.name());
        parcel.writeInt(bannerId);
        parcel.writeString(status);
        parcel.writeInt(campaignId);
        parcel.writeString(guid);
        parcel.writeInt(imageWidth);
        parcel.writeInt(imageHeight);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(image);
        parcel.writeString(html);
        parcel.writeByte((byte) (openUrlsFromHtml ? 1 : 0));
        // Lists are written in their current order, and readList restores that order.
        parcel.writeList(externalUrls);
        parcel.writeInt(contentWidth);
        parcel.writeInt(contentHeight);
        parcel.writeString(description);
        parcel.writeString(buttonOkText);
        parcel.writeString(buttonCancelText);
        parcel.writeString(sdk);
        parcel.writeString(bundle);
        parcel.writeList(trackingPixelUrls);
        parcel.writeInt(decoratorId);
    }
}
