package net.ralvovio.levelmodel;

/**
 * One answer option of a level question: the same shape as an IQ test question's option.
 */
public class Option extends net.ralvovio.models.Option {
}
