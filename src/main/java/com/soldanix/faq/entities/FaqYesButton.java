package com.soldanix.faq.entities;

/**
 * Описание кнопки "Да"
 * на экране с обратной связью по Ответу из FAQ
 */
public class FaqYesButton extends FaqFeedbackButton {
}
