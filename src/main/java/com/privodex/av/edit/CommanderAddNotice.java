package com.privodex.av.edit;

public class CommanderAddNotice {
}
