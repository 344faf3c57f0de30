/*
 * Wraps Curator calls for ZooKeeper nodes whose data is a UTF-8 string. Sibling children are told
 * apart by their data rather than their names: getChildPath finds the first child whose data
 * equals a given string, and the create-if-absent and delete-if-present helpers build on that
 * lookup. createTempChildNode registers an ephemeral sequential node plus a connection listener
 * that hands off to the caller's handler after a reconnect. setData, getData, getChildData and
 * checkExists catch errors and report false, a default or an empty map, while the other helpers
 * throw to the caller.
 */
package com.lorrodor.core.util;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.zookeeper.listener.ITempNodeReConnectHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

public class ZkUtil {

    private static final Log log = LogFactory.getLog("zk");

    /**
     * Reads each child's data in turn, so it costs one read per child; it returns the full path of
     * the first match, for example path + "/i_0000000001", or null when no child matches or there
     * are none.
     */
    public static String getChildPath(CuratorFramework curator, String path, String data) throws Exception {
        List<String> strings = curator.getChildren().forPath(path);
        for(String string : strings) {
            byte[] bytes = curator.getData().forPath(path + "/" + string);
            if(data.equals(new String(bytes, "utf8"))) {
                return path + "/" + string;
            }
        }
        return null;
    }

    public static String createTempChildNode(final CuratorFramework curator, final String path, final String data, final ITempNodeReConnectHandler handler) {
        try {
            // The node name is "i_" plus the sequence suffix ZooKeeper appends, so each call makes
            // a new node even for identical data, and the returned path is the only handle to it.
            final String nodePath = curator.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL_SEQUENTIAL).forPath(path + "/i_", data.getBytes("utf8"));
            ConnectionStateListener connectionStateListener = new ConnectionStateListener() {

                @Override
                public void stateChanged(CuratorFramework client, ConnectionState newState) {

                    // Only RECONNECTED is acted on; other states such as SUSPENDED or LOST pass
                    // without calling the handler.
                    if(newState == ConnectionState.RECONNECTED) {
                        log.info("nodePath:{} RECONNECTED", nodePath);
                        try {
                            Stat stat = curator.checkExists().forPath(nodePath);
                            // Ephemeral nodes vanish when their session expires, so a missing node
                            // means a new session; the listener removes itself first because a
                            // rebuild that registers again adds its own listener, and keeping both
                            // would fire twice on the next reconnect.
                            if(stat == null) {
                                // 跟原来的临时节点完全不同的客户端了
                                // 先清除该监听器
                                curator.getConnectionStateListenable().removeListener(this);
                                log.info("nodePath:{} RECONNECTED notExists reBuild", nodePath);
                                // 重新建立节点
                                handler.rebuildHandler();

                            } else {
                                // 临时节点还存在
                                // 告知处理
                                handler.handler();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            curator.getConnectionStateListenable().addListener(connectionStateListener);
            return nodePath;
        } catch (Exception e) {
            log.error("create temp node error", e);
            // On failure no listener is added and the caller gets null, so it must check before
            // using the path.
            return null;
        }
    }

    public static void createChildNode(CuratorFramework curator, String path, String data) throws Exception {
        curator.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL_SEQUENTIAL).forPath(path + "/i_", data.getBytes("utf8"));
    }

    /**
     * Returns true only when it created a node; an existing child with the same data leaves the
     * tree unchanged and returns false.
     */
    public static boolean createChildIfNotExist(CuratorFramework curator, String path, String data) throws Exception {
        String observerPath = getChildPath(curator, path, data);
        if(observerPath == null || observerPath.equals("")) {
            createChildNode(curator, path, data);
            return true;
        }
        return false;
    }

    public static void deletePath(CuratorFramework curator, String path) throws Exception {
        // Curator's plain delete fails if the node has children or is already gone, and that
        // exception reaches the caller.
        curator.delete().forPath(path);
    }

    public static boolean deleteChildIfExist(CuratorFramework curator, String path, String data) throws Exception {
        String observerPath = getChildPath(curator, path, data);
        if(observerPath == null || "".equals(observerPath)) {
            return false;
        } else {
            deletePath(curator, observerPath);
            return true;
        }
    }

    /**
     * 更新数据
     *
     * @param curator
     * @param path
     * @param data
     * @return
     */
    public static boolean setData(CuratorFramework curator, String path, String data) {
        try {
            curator.setData().forPath(path, data.getBytes("utf8"));
            return true;
        } catch (KeeperException.NoNodeException e) {
            log.info(String.format("No Node %s", path));
            return false;
        } catch (Exception e) {
            log.error(String.format("%s set data %s", path, data), e);

        }
        return false;
    }

    /**
     * 获取数据
     *
     * @param curator
     * @param path
     * @param defaultData
     * @return
     */
    public static String getData(CuratorFramework curator, String path, String defaultData) {
        try {
            return new String(curator.getData().forPath(path), "utf8");
        } catch (KeeperException.NoNodeException e) {
            log.error(String.format("No Node %s", path));
            return defaultData;
        } catch (Exception e) {
            log.error(String.format("%s get data", path), e);
        }
        return defaultData;
    }

    /**
     * 获取所有子节点数据 and 子节点路径
     * @param curator
     * @param path
     * @return
     */
    public static Map<String, String> getChildData(CuratorFramework curator, String path) {
        Map<String, String> map = new HashMap<>();
        try {
            // If listing the children fails, the error is printed and the map comes back empty; a
            // child that vanishes between listing and reading is skipped, because getData returns
            // null for it.
            List<String> children  = curator.getChildren().forPath(path);
            for (String str : children) {
                String json = getData(curator, path + "/"+ str, null);
                if (json != null) {
                    // keyed by the child's name, as the child node listeners name it
                    map.put(str, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     *  判断是否存在此节点
     * @param curator
     * @param path
     * @return
     */
    public static boolean checkExists(CuratorFramework curator, String path) {
        boolean exists = false;
        try {
            // Errors are printed and reported as false, the same as a missing node.
            Stat stat = curator.checkExists().forPath(path);
            if (stat != null) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

}
