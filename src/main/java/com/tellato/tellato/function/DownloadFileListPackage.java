/*
 * Parses a fixed-layout text packet that describes one group of files. It then keeps the camera
 * files that lie in the packet's folder and whose names contain one of the packet's listed names.
 * Matched names and full paths go into two parallel lists, filled in the order of the listed
 * names. The object also carries a cancel flag and counters that callers can read or reset.
 */
package com.tellato.tellato.function;

import android.util.Log;

import com.icatch.wificam.customer.type.ICatchFile;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileListPackage
{
    private int totalCount;                       //当前组文件的总数
    private int currentGroup;                  //当前组的index
    private ArrayList<String> fileNamesList;           //得到当前组文件名字
    private ArrayList<String> filePathsList;          //得到当前组的文件的路径
    private boolean isDownloadCanceled = false;

    public DownloadFileListPackage(String strPackage,List<ICatchFile> fileList) throws NumberFormatException{
        Log.d("Upload Flow",strPackage);
        // Fixed offsets: chars 5-8 hold the count, 10-12 the group, 14-16 the folder, and names
        // start at 18. For example, "xxxxx0012x003x100xa.jpg,b.jpg" gives count 12, group 3,
        // folder "100" and names a.jpg and b.jpg. Input that is too short throws
        // StringIndexOutOfBoundsException; non-digits throw NumberFormatException.
        String totalCountText = strPackage.substring(5,9);
        String currentGroupText = strPackage.substring(10,13);
        String currentFolder = strPackage.substring(14,17);
        totalCount = Integer.parseInt(totalCountText);
        currentGroup = Integer.parseInt(currentGroupText);
        String[] names = strPackage.substring(18).split(",");
        fileNamesList = new ArrayList<>();
        filePathsList = new ArrayList<>();
        //区分得到的字符串的路径来源
        for (int i = 0;i < names.length;i++)
        {
            // Matching uses contains, so a file is added once for each listed name it contains. In
            // every case, index i of both lists refers to the same file.
            for (int ii = 0;ii < fileList.size();ii++)
            {
                // For "/DCIM/100F/a.jpg" segment 2 is "100F" and segment 3 is "a.jpg"; a path with
                // fewer segments, such as "/DCIM/a.jpg", is in no folder and never kept.
                String[] segments = fileList.get(ii).getFilePath().split("/");
                if (segments.length > 3 && segments[2].contains(currentFolder) && segments[3].contains(names[i]))
                {
                    fileNamesList.add(segments[3]);
                    filePathsList.add(fileList.get(ii).getFilePath());
                    Log.d("Upload Flow","过滤到的绝对路径" +fileList.get(ii).getFilePath());
                }
            }
        }
    }

    public boolean isDownloadCanceled()
    {
        return isDownloadCanceled;
    }

    public void setDownloadCanceled(boolean downloadCanceled)
    {
        isDownloadCanceled = downloadCanceled;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getCurrentGroup()
    {
        return currentGroup;
    }

    public void setCurrentGroup(int currentGroup)
    {
        this.currentGroup = currentGroup;
    }

    public ArrayList<String> getFileNamesList()
    {
        return fileNamesList;
    }

    public void setFileNamesList(ArrayList<String> fileNamesList)
    {
        this.fileNamesList = fileNamesList;
    }

    public ArrayList<String> getFilePathsList()
    {
        return filePathsList;
    }
}
