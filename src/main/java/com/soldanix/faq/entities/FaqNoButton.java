package com.soldanix.faq.entities;

/**
 * Описание кнопки "Нет"
 * на экране с обратной связью по Ответу из FAQ
 */
public class FaqNoButton extends FaqFeedbackButton {
}
