namespace java com.lorrodor.core.util.thrift

service JhssRPCService {
  binary getFromRPC(1: map<string,string> params)
}
