package com.soldanix.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Button;

import com.soldanix.AppStatus;
import com.soldanix.AppUtils;
import com.soldanix.BackgroundImageLoader;
import com.soldanix.ButtonLinks;
import com.soldanix.ChatCard;
import com.soldanix.SdkConfig;
import com.soldanix.managers.SoldaNixAppStatusManager;

public abstract class SoldaNixButton extends Button {

  public static final String SOLDANIX_BUTTON_MESSAGING = "Messaging";
  public static final String SOLDANIX_BUTTON_FAQ = "FAQ";
  public static final String SOLDANIX_BUTTON_TICKETS = "MyTickets";
  public static final String SOLDANIX_BUTTON_LANDING = "Landing";
  public static final String SOLDANIX_BUTTON_VIP = "VipLounge";
  public static final String PROPERTY_TEXT = "text";
  public static final String PROPERTY_IMAGE_URL = "imageUrl";
  public static final String PROPERTY_TEXT_LOCATION = "textLocation";
  public static final String PROPERTY_TEXT_COLOR = "textColor";
  public static final String PROPERTY_FONT_SIZE = "fontSize";
  public static final String PROPERTY_FONT_SIZE_UNIT = "fontSizeUnit";
  public static final String PROPERTY_FONT_STYLE = "fontStyle";
  public static final String PROPERTY_FONT_FAMILY = "fontFamily";

  protected AppStatus status;
  private ChatCard buttonLink = null;

  public SoldaNixButton(Context context) {
    super(context);
  }

  public SoldaNixButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);

  }

  public SoldaNixButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override public Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  @Override public void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
    applyStatus();
  }

  protected void init(Context context,AttributeSet attrs) {
    setVisibility(INVISIBLE);
    setSaveEnabled(true);
    setBackgroundColor(Color.TRANSPARENT);
    SoldaNixAppStatusManager.buttons.add(this);
  }

  public final void applyStatus() {
    status = SdkConfig.getInstance().getAppStatus();
    applyNewStatus();
    updateBadgeCount();
  }

  protected abstract void applyNewStatus();

  protected abstract void updateBadgeCount();

  protected void updateButtonStyle(ChatCard chatButton) {
    Log.e("SoldaNixButton","url="+chatButton.getImage());
    final String textLocation =
        TextUtils.isEmpty(chatButton.getTextLocation()) ? "CENTER" : chatButton.getTextLocation();
    if (textLocation.equalsIgnoreCase("TEXTONLY")) {
      applyTextStyle(chatButton, textLocation);
    } else {
      chooseStyle(chatButton, textLocation );
    }
  }

  private void chooseStyle(ChatCard chatButton,  String textLocation) {
    if (TextUtils.isEmpty(chatButton.getImage()) || !URLUtil.isValidUrl(chatButton.getImage())) {
      applyTextStyle(chatButton,  textLocation);
    } else {
      applyImageStyle(chatButton,  textLocation);
    }
  }

  private void applyImageStyle(ChatCard chatButton,  String textLocation) {
    BackgroundImageLoader imageLoader = new BackgroundImageLoader(getContext(), this);
    if (!textLocation.equalsIgnoreCase("ICONONLY")) {
      imageLoader.setStyle(chatButton);
    }
    imageLoader.execute(AppUtils.toHttps(chatButton.getImage()));
  }

  private void applyTextStyle(ChatCard chatButton,  String textLocation) {
    setText(chatButton.getLabel().getText());
    setGravity(AppUtils.parseGravity(textLocation));
    setTextColor(AppUtils.parseColorOrDefault(chatButton.getLabel().getTextColor(), Color.BLACK));
    setTextSize(AppUtils.parseTextSizeUnit(chatButton.getLabel().getFontSizeUnit()),
        AppUtils.parseTextSize(chatButton.getLabel().getFontSize()));
    setTypeface(
        AppUtils.parseTypeface(chatButton.getLabel().getFontFamily()),
        AppUtils.parseFontStyle(chatButton.getLabel().getFontStyle()));
    setAllCaps(false);
  }

  /*
  Returns a style property of the given button type, or null if unknown.
  */
  public String getSoldaNixButtonProperty(String soldaNixButton, String propertyName){
    setupButtonLinkInstance(soldaNixButton);
    if(buttonLink == null || TextUtils.isEmpty(propertyName)){
      return null;
    }
    switch (propertyName){
      case PROPERTY_TEXT:
        return getSoldaNixButtonText();
      case PROPERTY_IMAGE_URL:
        return getSoldaNixButtonImageUrl();
      case PROPERTY_TEXT_LOCATION:
        return getSoldaNixButtonTextLocation();
      case PROPERTY_TEXT_COLOR:
        return getSoldaNixButtonTextColor();
      case PROPERTY_FONT_SIZE:
        return getSoldaNixButtonFontSize();
      case PROPERTY_FONT_SIZE_UNIT:
        return getSoldaNixButtonFontSizeUnit();
      case PROPERTY_FONT_STYLE:
        return getSoldaNixButtonFontStyle();
      case PROPERTY_FONT_FAMILY:
        return getSoldaNixButtonFontFamily();
    }
    return null;
  }

  private void setupButtonLinkInstance(String soldaNixButton){
    if(TextUtils.isEmpty(soldaNixButton)){
      return;
    }
    ButtonLinks buttonLinks = SdkConfig.getInstance().getAppStatus().getButtonLinks();
    switch (soldaNixButton){
      case SOLDANIX_BUTTON_MESSAGING:
        buttonLink = buttonLinks.getMessaging().getButton();
        break;
      case SOLDANIX_BUTTON_FAQ:
        buttonLink = buttonLinks.getFaq().getButton();
        break;
      case SOLDANIX_BUTTON_TICKETS:
        buttonLink = buttonLinks.getMyTickets().getButton();
        break;
      case SOLDANIX_BUTTON_LANDING:
        buttonLink = buttonLinks.getLandingPage().getLandingButton();
        break;
      case SOLDANIX_BUTTON_VIP:
        buttonLink = buttonLinks.getVipLounge().getButton();
        break;
    }
  }

  private String getSoldaNixButtonText(){
    return buttonLink.getLabel().getText();
  }

  private String getSoldaNixButtonImageUrl(){
    return !TextUtils.isEmpty(buttonLink.getImage()) ? buttonLink.getImage() : null;
  }

  private String getSoldaNixButtonTextLocation(){
    return TextUtils.isEmpty(buttonLink.getTextLocation()) ? "CENTER" :  buttonLink.getTextLocation();
  }

  private String getSoldaNixButtonTextColor(){
    return !TextUtils.isEmpty(buttonLink.getLabel().getTextColor()) ? buttonLink.getLabel().getTextColor() : "BLACK";
  }

  private String getSoldaNixButtonFontSize(){
    return String.valueOf(AppUtils.parseTextSize(buttonLink.getLabel().getFontSize()));
  }

  private String getSoldaNixButtonFontSizeUnit(){
    return !TextUtils.isEmpty(buttonLink.getLabel().getFontSizeUnit()) ? buttonLink.getLabel().getFontSizeUnit() : "sp";
  }

  private String getSoldaNixButtonFontStyle(){
    return !TextUtils.isEmpty(buttonLink.getLabel().getFontStyle()) ? buttonLink.getLabel().getFontStyle() : "NORMAL";
  }

  private String getSoldaNixButtonFontFamily(){
    return !TextUtils.isEmpty(buttonLink.getLabel().getFontFamily()) ? buttonLink.getLabel().getFontFamily() : "DEFAULT";
  }
}
