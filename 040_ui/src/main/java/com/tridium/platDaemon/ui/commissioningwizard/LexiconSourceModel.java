package com.tridium.platDaemon.ui.commissioningwizard;

/**
 * LexiconSourceModel is a lexicon locale to install on the host.
 */
public class LexiconSourceModel
{
}
