{"os":[{"os":"racine","pivot":[0,0,0],"mesh":""}]}
