/*
 * Data holder pairing a configuration file's path with the list of its section records.
 */
package com.pelranor.mxpush;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
class ConfFileInfoDef
{
    String    strFile;											//配置文件的全路径名称
    List<ConfSecInfoDef>  vcConfSecInfoDef;					//段信息
}
